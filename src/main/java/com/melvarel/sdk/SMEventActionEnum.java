package com.melvarel.sdk;

/**
 * Stored inside serialized events by constant name, so renaming a constant breaks reading stored
 * events; reordering does not.
 */
enum SMEventActionEnum{
    SetInfo,
    PushReceived,
    PushOpened,
    ClickButton,
    ChangeLocation,
    UserCustomEvent,
    UserRegistration,
    UserUnregistration,
    UserLogin,
    UserLogout,
    ClickButtonCancel,
    InAppOptOut,
    MediaEvent
}
