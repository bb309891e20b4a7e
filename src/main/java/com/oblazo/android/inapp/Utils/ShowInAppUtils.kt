package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton

import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppNotification

import java.io.UnsupportedEncodingException
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Static helpers that fetch, store, filter and display in-apps and popups, and keep their show,
 * click and dismiss state in the local database.
 */
class ShowInAppUtils {

    companion object{

        //pide el inApp al servidor y, si se guarda y pasa los filtros, lo muestra en el WebView
        @JvmStatic
        @Throws(UnsupportedEncodingException::class, JSONException::class)
        fun createInApp(context:Context?, view: WebView?, inAppCode:String?, callback:ShowInAppCallback?){

            InAppOblazo.inAppGet(context,inAppCode, object: InAppCallback(context) {
                override fun onSuccess(inApp: InApp) {
                    // With a null context nothing is shown and no callback fires.
                    context?.let { context ->
                        val inAppNotification = InAppUtils.isInAppSaveOnDDBBAndFilters(context, inApp, callback)
                        // The callback is handed to the filter step so it can report filter
                        // results. A null result shows nothing here.
                        inAppNotification?.let { InAppNotification.showInApp(context,view,it,callback) }
                    }
                }
                override fun onError(errorCode: Int, errorMessage: String?, errorKey: String?) {
                    super.onError(errorCode, errorMessage, errorKey)
                    callback?.onFail(inAppCode, view, errorMessage)
                }
                override fun onFail(error: ErrorModel) {
                    callback?.onFail(inAppCode,view,error.errorMessage.errorMessage)

                }
            })

        }



        //pide el inApp al servidor y, si se guarda y pasa los filtros, lo muestra como popup
        @JvmStatic
        @Throws(UnsupportedEncodingException::class, JSONException::class)
        fun createPopUp(view: View?, context: Context?, inAppCode: String?,
                        closeIcon: ImageButton?, closeIconDisabled: Boolean, callback: ShowInAppCallback?){

            InAppOblazo.inAppGet(context,inAppCode, object: InAppCallback(context) {
                override fun onSuccess(inApp: InApp) {
                    context?.let { context ->
                        val inAppNotification = InAppUtils.isInAppSaveOnDDBBAndFilters(context, inApp, callback)
                        inAppNotification?.let { InAppNotification.showPopUp(context,view, it, closeIcon,closeIconDisabled, callback) }

                    }
                }
                override fun onError(errorCode: Int, errorMessage: String?, errorKey: String?) {
                    super.onError(errorCode, errorMessage, errorKey)
                    // Popup failures always report a null view.
                    callback?.onFail(inAppCode, null, errorMessage)
                }
                override fun onFail(error: ErrorModel) {
                    callback?.onFail(inAppCode,null,error.errorMessage.errorMessage)

                }
            })

        }



        /**
         * Looks the code up locally first and falls back to a server request. viewPopUp selects
         * popup or WebView display throughout.
         */
        @JvmStatic
        fun inAppValidations(context: Context, view: View, inAppCode:String, closeIcon: ImageButton?, closeIconDisabled: Boolean, viewPopUp:Boolean, callback:ShowInAppCallback?){

            //### VALIDA FORMATO REQUEST
            if (InAppValidations.isValidFormatRequest(context)) {

                //busca el inapp con el código que hemos pasado por parametro
                inAppWithFilters(context,inAppCode, view, closeIcon, closeIconDisabled, viewPopUp, object: GetInAppCallback() {
                    override fun didExpired(inApp: InApp, inAppErrorModel: InAppErrorModel) {
                        callback?.didExpired(inApp,inAppErrorModel)
                    }
                    override fun didFound(inApp: InApp) {
                        // A match that passed the filters is shown straight away without a server
                        // request.
                        showInAppOrPopup(context,view,inApp,closeIcon,closeIconDisabled,viewPopUp,callback)
                    }
                    override fun didShowManyTimes(inApp: InApp, inAppErrorModel: InAppErrorModel) {
                        callback?.didShowManyTimes(inApp,inAppErrorModel)
                    }
                    override fun didClickOut(inApp: InApp, inAppErrorModel: InAppErrorModel) {
                        callback?.didClickOut(inApp,inAppErrorModel)
                    }
                    override fun didDismissForever(inApp: InApp, inAppErrorModel: InAppErrorModel) {
                        callback?.didDismissForever(inApp,inAppErrorModel)
                    }
                    // No stored copy matched the code, so the in-app is fetched from the server in
                    // the requested mode.
                    override fun notFound() {
                        if(viewPopUp){
                            createPopUp(view,context,inAppCode,closeIcon,closeIconDisabled, callback)
                        }else{
                            // This mode requires a WebView. Any other View throws
                            // ClassCastException here.
                            createInApp(context,view as WebView,inAppCode, callback)
                        }
                    }

                }, callback)

            } else {
                // A request that fails format validation is reported with a null view and no
                // lookup is made.
                callback?.onFail(inAppCode, null, ErrorMessage.APPKEY_BAD_REQUEST.errorMessage)
            }
        }



        //buscar si el inApp existe con el inAppId en la ddbb
        @JvmStatic
        fun inAppWithFilters(context: Context, inAppCode: String,
                             view: View, closeIcon: ImageButton?, closeIconDisabled: Boolean, viewPopUp: Boolean,
                             callback: GetInAppCallback?, callbackInApp: ShowInAppCallback?) {

            InAppFilterUtils.inAppWasGot(context,inAppCode,view,closeIcon,closeIconDisabled, viewPopUp, callback, callbackInApp)
        }



        //función que muestra el INAPP O el POPUP según el parametro viewPopUp
        @JvmStatic
        fun showInAppOrPopup(context: Context, webView: View?, inApp: InApp, closeIcon: ImageButton?,
                             closeIconDisabled: Boolean, viewPopUp: Boolean, callback: ShowInAppCallback?){
            if(viewPopUp){
                InAppNotification.showPopUp(context,webView,inApp,closeIcon, closeIconDisabled, callback)
            } else{
                // A view that is not a WebView is passed on as null instead of throwing.
                InAppNotification.showInApp(context,webView as? WebView,inApp, callback)
            }
        }



        //función que añade el inapp en la ddbb, cuando no existe en la ddbb
        @JvmStatic
        fun addNewInApp(context: Context,inApp: InApp): InApp {
            // The pattern has no zone field, so the formatter's default time zone applies.
            // Locale.US keeps the digits ASCII whatever the device locale is.
            val dateFormat: Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val creationDate = System.currentTimeMillis()
            inApp.creationDate = dateFormat.format(creationDate)
            if (inApp.cacheTtl != null){
                // cacheTtl is in seconds and is scaled to milliseconds before adding. For example,
                // cacheTtl 300 gives an expiry 300000 ms (five minutes) after creationDate.
                // Without a TTL the expiry is 3600 * 1000 ms, one hour.
                inApp.expiredDate = dateFormat.format(creationDate + (inApp.cacheTtl!!.toLong() * 1000))
            } else{
                inApp.expiredDate = dateFormat.format(creationDate + (3600 * 1000))
            }
            val db = InAppDatabase(context).open()
            db.mInAppDao?.addNewInApp(inApp)
            db.close()
            return inApp
        }



        //función para añadir el inApp al array de InAppWasShown cuando se ha llamado a getInApp
        @JvmStatic
        @Throws(JSONException::class)
        fun addNewInAppGet(context: Context,inApp: InApp){
            val dateFormat: Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            // This value is added to currentTimeMillis, so the fallback expiry is 600000 ms (ten
            // minutes) ahead. It is used only when the in-app has no expiredDate.
            val millisGetCache = 600000
            val sp = InAppPreferenceUtils.getInAppWasShown(context)

            val inAppArray = InAppUtils.convertToJSONArray(sp)
            // The copied entry keeps the in-app's own creation and expiry dates when present.
            // Otherwise it gets now and now plus ten minutes.
            inAppArray.put(JSONObject(InApp(inApp.inAppId,
                inApp.lastVersionId,
                inApp.isShowOnce,
                if(inApp.creationDate != null) inApp.creationDate!! else dateFormat.format(System.currentTimeMillis()),
                if(inApp.expiredDate != null) inApp.expiredDate!! else dateFormat.format(System.currentTimeMillis() + millisGetCache),
                inApp.properties,
                inApp.cacheTtl,
                inApp.schema,
                inApp.inAppShow,
                inApp.customData,
                inApp.version,
                inApp.name).toString()))
            InAppPreferenceUtils.setInAppWasShown(context, inAppArray.toString())

        }



        //FUNCIÓN QUE ACTUALIZA EL INAPP DE LA BASE DE DATOS EN CASO DE QUE SE NECESITE O SE CREE,
        // PARA QUE SI SE HA REALIZADO UNA PETICIÓN GETINAPP ACTUALIZAR O AÑADIR AL INAPP
        // EL INAPP ENCONTRADO SEGUN ID MÁS LOS FILTROS AHORA MISMO
        @JvmStatic
        @Throws(UnsupportedEncodingException::class, JSONException::class)
        fun updateInAppGet(context:Context?, inAppDb: InApp, view: View?, closeIcon: ImageButton?,
                           closeIconDisabled: Boolean, viewPopUp:Boolean, callback:GetInAppCallback?,
                           callbackInApp: ShowInAppCallback?){

            InAppOblazo.inAppGet(context,inAppDb.schema.code, object: InAppCallback(context){
                override fun onSuccess(inApp: InApp) {
                    context?.let { context ->
                        updateInAppWithInAppFromDatabase(context,inApp,inAppDb,view,closeIcon,closeIconDisabled,viewPopUp,callback, callbackInApp)
                    }
                }
                override fun onError(errorCode: Int, errorMessage: String?, errorKey: String?) {
                    super.onError(errorCode, errorMessage, errorKey)
                    try {
                        // The failure callback only accepts a WebView. A popup's plain View is
                        // reported as null.
                        when (view){
                            is WebView -> callbackInApp?.let { it.onFail(inAppDb.schema.code, view, errorMessage) }
                            else -> callbackInApp?.let { it.onFail(inAppDb.schema.code, null, errorMessage) }
                        }
                    } catch (ex:Exception){
                        ex.printStackTrace()
                    }
                }
                override fun onFail(error: ErrorModel) {
                    super.onFail(error)
                    try{
                        when(view){
                            is WebView -> callbackInApp?.let { it.onFail(inAppDb.schema.code,view,error.errorMessage.errorMessage) }
                            else -> callbackInApp?.let { it.onFail(inAppDb.schema.code,null,error.errorMessage.errorMessage) }
                        }
                    }catch (ex:Exception){
                        ex.printStackTrace()
                    }
                }
            })

        }



        //función que iguala los valores del inApp con el inAppDb menos el time that it was show o click.
        // solamente en caso de que hayan creado un nuevo inapp por su parte se iguala el timeIwas...
        @JvmStatic
        fun updateInAppValues(inAppDb:InApp, inApp: InApp): InApp {
            val dateFormat: Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            if(inApp.cacheTtl != null){
                inAppDb.cacheTtl = inApp.cacheTtl
                // The expiry is recomputed from the current time, not from the stored
                // creationDate, so every refresh extends the cache window.
                inAppDb.expiredDate = dateFormat.format(System.currentTimeMillis() + (inApp.cacheTtl!!.toLong() * 1000))
            } else{
                inAppDb.expiredDate = dateFormat.format(System.currentTimeMillis() + (3600 * 1000))
            }
            if(inApp.properties != null){
                inAppDb.properties.showTime = inApp.properties!!.showTime
                inAppDb.properties.numberOfShows = inApp.properties!!.numberOfShows
                inAppDb.properties.numberOfClicks = inApp.properties!!.numberOfClicks
                inAppDb.properties.dismissForever = inApp.properties!!.dismissForever
                inAppDb.properties.layout = inApp.properties!!.layout
                inAppDb.properties.action = inApp.properties!!.action
            }
            inAppDb.schema.code = inApp.schema.code
            inAppDb.schema.width = inApp.schema.width
            inAppDb.schema.height = inApp.schema.height
            // Unlike the guarded block above, this line requires inApp.properties to be non-null.
            // A null here throws.
            inAppDb.properties.contentUrl = inApp.properties!!.contentUrl
            inAppDb.version = inApp.version
            inAppDb.customData = inApp.customData
            inAppDb.filters = inApp.filters
            inAppDb.name = inApp.name

            //si el id vuelve a ser el mismo no cambiamos el timesWhereWasShow
            if (inAppDb.inAppId != inApp.inAppId){
                inAppDb.inAppId = inApp.inAppId
                // This is the same -1 starting value that a newly stored in-app with a show limit
                // gets.
                inAppDb.inAppShow.timesShowed = -1
                inAppDb.inAppShow.timesClicked = 0
                inAppDb.inAppShow.wasDismissed = false
            }


            return inAppDb

        }



        //función que actualiza o añade en la ddbb el inApp pedido a servidor y lo muestra si pasa los filtros
        @JvmStatic
        @Throws(JSONException::class)
        fun updateInAppWithInAppFromDatabase(context:Context, inApp:InApp, inAppDb: InApp, view: View?,
                                             closeIcon: ImageButton?, closeIconDisabled: Boolean, viewPopUp: Boolean,
                                             callback: GetInAppCallback?, callbackInApp: ShowInAppCallback?){

            val db = InAppDatabase(context).open()
            var updateInApp:InApp? = db.mInAppDao?.searchInAppWithInApp(inApp)

            // An existing row is updated in place rather than replaced, so the counters gathered
            // on the device survive a refresh.
            if (updateInApp != null) {
                // si existe el inApp encontrado seguimos con el mismo
                updateInApp = updateInAppValues(updateInApp, inApp)
                db.mInAppDao?.updateInAppField(updateInApp)
            }else {

                // A new in-app with a show limit starts timesShowed at -1. Without a limit the
                // server value is kept.
                if (inApp.properties!!.numberOfShows > 0)
                    inApp.inAppShow?.timesShowed = -1

                db.mInAppDao?.addNewInApp(inApp)

                updateInApp = inApp
            }
            // The database is closed before the cache and filter steps, which do not use this
            // connection.
            db.close()

            //### añade tambien el inapp a la caché
            InAppCacheUtils.addNewInAppToCache(context,updateInApp)


            //### MIRAMOS EN LOS FILTROS DE LAS PROPIEDADES
            val inAppErrorModel = InAppFilterUtils.wasInAppPassedFilterProperties(context,updateInApp)
            // Only these three filter results reach the callback. Any other error code stops the
            // display with no notification.
            if (inAppErrorModel != null) {

                //hay que hacer callbacks en el caso de que el error esté warning en los filtros.
                when (inAppErrorModel.errorCode){
                    InAppErrorCode.POPUP_DISMISSED_FOREVER ->{
                        callback?.didDismissForever(updateInApp,inAppErrorModel)
                    }
                    InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES ->{
                        callback?.didShowManyTimes(updateInApp,inAppErrorModel)
                    }
                    InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES ->{
                        callback?.didClickOut(updateInApp,inAppErrorModel)
                    }
                    else -> {
                        //do nothing
                    }
                }


            } else{

                // With no view and no popup there is nothing to draw, so only didFound is called.
                // It receives the server copy, not the stored row.
                if (!viewPopUp && view == null)
                    callback?.didFound(inApp)
                else
                    showInAppOrPopup(context,view,inApp,closeIcon,closeIconDisabled,viewPopUp, callbackInApp)

            }
        }



        //función que elimina el inAppDb si se le pasa por parametro
        @JvmStatic
        fun deleteInApp(context: Context,inApp: InApp) {

            val db = InAppDatabase(context).open()
            db.mInAppDao?.deleteInApp(inApp)
            db.close()

        }



        //MARCA EL INAPP COMO DESCARTADO PARA SIEMPRE EN LA DDBB
        @JvmStatic
        fun addDismissForever(context: Context, inApp: InApp){

            inApp.inAppShow?.let {
                val db = InAppDatabase(context).open()
                // The flag is set on the passed object before it is written. When inAppShow is
                // null, nothing is stored.
                it.wasDismissed = true
                db.mInAppDao?.updateInAppField(inApp)
                db.close()
            }

        }



        //FUNCIÓN QUE ACTUALIZA EL NUMERO DE LAS VECES QUE SE HA HECHO CLICK
        @JvmStatic
        fun addNewInAppClick(context: Context,inApp: InApp){

            inApp.inAppShow?.let {
                val db = InAppDatabase(context).open()
                // The counter is read and written on the passed object, so the caller's copy also
                // reflects the new count.
                it.timesClicked = inApp.inAppShow.timesClicked + 1
                db.mInAppDao?.updateInAppField(inApp)
                db.close()
            }

        }
    }
}
