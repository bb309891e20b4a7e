package com.oblazo.android.inapp.models

/*
* Class to represent an in-app error
* @param errorCode: error code of the in-app error as per InAppErrorCode enum
* @param errorMessage: error message of the in-app error as per InAppErrorMessage enum
* @param descriptionMessage: description message of the in-app error
*/
data class InAppErrorModel(val errorCode: InAppErrorCode, val errorMessage: InAppErrorMessage, val descriptionMessage: String?)
