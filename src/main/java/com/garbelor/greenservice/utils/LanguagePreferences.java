/*
 * Stores and reads one integer language code in a private preferences file. getLanguage returns -1
 * when nothing has been saved yet.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LanguagePreferences {

    /**
     * commit writes synchronously, so a getLanguage call right after this sees the new code.
     */
    public static void setLanguage(Context context, int objectCode) {
        SharedPreferences storer = context.getSharedPreferences("language_setting.code.store.file.name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storer.edit();
        editor.putInt("language_setting.code.store.key.value", objectCode);
        editor.commit();
    }

    public static int getLanguage(final Context context) {
        SharedPreferences storer = context
                .getSharedPreferences("language_setting.code.store.file.name", Context.MODE_PRIVATE);
        return storer.getInt("language_setting.code.store.key.value", -1);

    }
}
