/*
 * Plain serializable holder for an app's name, label, icon, size, version fields and file path.
 */
package com.dalmeria.model;

import android.graphics.drawable.Drawable;

public class AppInfo extends BaseModel {
    public String name;
    public CharSequence label;
    public Drawable icon;
    public long size;
    public String versionName;
    public int versionCode;
    public String path;
}
