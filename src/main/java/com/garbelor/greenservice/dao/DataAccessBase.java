/*
 * Base for data access classes, built either from a Context, which also creates a NetAdapter, or
 * from an EntryDatabase; each constructor leaves the other's fields null.
 */
package com.garbelor.greenservice.dao;

import android.content.Context;

import com.garbelor.greenservice.database.EntryDatabase;
import com.garbelor.greenservice.net.NetAdapter;

public class DataAccessBase {

    protected NetAdapter dbHelper;
    protected Context context;
    protected EntryDatabase connector;
    public DataAccessBase(Context context){
        dbHelper = new NetAdapter(context);
        this.context = context;
    }

    public DataAccessBase(EntryDatabase connector){
        this.connector = connector;
    }

}
