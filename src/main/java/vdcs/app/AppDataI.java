/*
 * An abstract contract for a parsed server response: loader takes the raw response text, isSucceed
 * reports the outcome, and the other methods read header fields, body fields as text or numbers,
 * named values and tables.
 */
package vdcs.app;

import vdcs.util.code.utilJSONObject;
import vdcs.util.utilTable;

public abstract class AppDataI {

    public String content;

    public utilJSONObject obj;

    public utilJSONObject objData;

    abstract public void loader(String data) ;

    abstract public boolean isSucceed() ;

    abstract public String getHead(String field);

    abstract public String get(Object field);

    abstract public String getString(Object field);

    abstract public double getDouble(Object field);

    /**
     * Returns a long even though the name says int.
     */
    abstract public long getInt(Object field);

    abstract public String getVar(String function);

    abstract public double getVarNum(String function);

    abstract public long getVarInt(String function);

    abstract public Object queryTable(String table) ;

    abstract public Object queryTableList() ;

    abstract public utilTable getTable(String table) ;

    abstract public utilTable getTableList() ;


}
