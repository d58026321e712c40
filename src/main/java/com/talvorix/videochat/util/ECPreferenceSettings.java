package com.talvorix.videochat.util;

/**
 * Keys of the app's preferences with their default values.
 */
public enum ECPreferenceSettings {

    /** The account saved for auto-login: ClientUser.toString(), read back with from(); "" when none. */
    SETTINGS_REGIST_AUTO("com.talvorix.videochat.setting_regist_auto", ""),

    /** Whether the app is used for the first time. */
    SETTINGS_FIRST_USE("com.talvorix.videochat.setting_first_use", Boolean.TRUE),

    /** Whether the app is to exit fully on its next resume. */
    SETTINGS_FULLY_EXIT("com.talvorix.videochat.setting_fully_exit", Boolean.FALSE);

    private final String mId;
    private final Object mDefaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        mId = id;
        mDefaultValue = defaultValue;
    }

    public String getId() {
        return mId;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }
}
