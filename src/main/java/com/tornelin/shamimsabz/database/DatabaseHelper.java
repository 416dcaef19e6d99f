/*
 * Ships a prebuilt SQLite file named "db" from the app's assets and then reads and writes its
 * category and Favorite tables with raw SQL. Constructing the helper sets the shared static path
 * and copies the asset file into the app's database directory if no file exists there yet. Query
 * methods open the file through openDatabase into the shared database field, while each insert or
 * delete opens its own connection and closes it at once. Failures are shown as a Toast or logged,
 * never thrown, so callers see only a null cursor, an empty result or false.
 */
package com.tornelin.shamimsabz.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Directory of the app's database files with a trailing slash; it is filled in by the
     * constructor, so every path built from it needs a constructed helper first.
     */
    private static String databasePath = "";
    private static String databaseName = "db";
    /**
     * Connection set by openDatabase and shared by the query methods; close() releases it.
     */
    private SQLiteDatabase database;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;
        // Has to run before prepareDatabase, because the existence check and the copy both build
        // their file path from this value.
        databasePath = context.getDatabasePath(databaseName).getParent() + "/";
        prepareDatabase();
    }
    private void prepareDatabase()
    {
        try {
            boolean dbExist = databaseExists();
            // Only the presence of the file is checked, so an existing file is never replaced or
            // compared with the asset.
            if(!dbExist){
                // By calling this method here onCreate will be called.
                this.getReadableDatabase();
                this.close();
                copyDatabase();
            }
        }catch (Exception ex){
            Toast.makeText(context.getApplicationContext(), "create database: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private boolean databaseExists(){

        File dbFile = new File(databasePath + databaseName);
        return dbFile.exists();
    }
    /**
     * Empty because the schema and data come from the copied asset file; version 1 is passed to
     * the super constructor, so onUpgrade is not reached while that stays unchanged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    private void copyDatabase(){
        try //Open your local db as the input stream
        {
            InputStream myInput = context.getAssets().open(databaseName);
            String outFileName = databasePath + databaseName; //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName); //transfer byte to inputfile to outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read, at most 1024.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            } //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        }catch (Exception ex){
            Toast.makeText(context.getApplicationContext(), "copy data base: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns a cursor already moved to its first row, or null if the database could not be
     * opened; the caller owns the cursor and must close it.
     */
    public Cursor queryCategories(String parentId){
        Cursor c = null;

        if(openDatabase()){
            // rowId is exposed as _id because Android's CursorAdapter needs a column of that name.
            String sqlStm = "SELECT  rowId as _id, catId, parentId, catTitle, catImageUrl,moduleID FROM category where parentId = ?";
            // String.valueOf turns a null parentId into the text "null", so a null argument
            // matches rows whose parentId holds that text rather than SQL NULL.
            c = database.rawQuery(sqlStm, new String[]{String.valueOf(parentId)});
            Log.e("DB_log", "-Success- =");
            if (c != null) {
                c.moveToFirst();
            }
        }
        return c;
    }

    public void deleteCategories(){
        try {
            // Uses its own connection, separate from the shared database field, and closes it
            // right after the delete.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            db.execSQL("delete from category");
            db.close();
        }
        catch(Exception ex){
            Log.e("Error delete category",ex.getMessage());
        }
    }

    /**
     * Every value goes through String.valueOf, so a null argument is stored as the four-letter
     * text "null", and all five values are stored as text.
     */
    public void insertCategory(String catId, String parentId, String catTitle, String catImageUrl, String moduleID){
        try{

            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            String stm = "INSERT INTO category (catId,parentId,catTitle,catImageUrl,moduleID) VALUES(?,?,?,?,?)";
            db.execSQL(stm, new Object[]{String.valueOf(catId), String.valueOf(parentId), String.valueOf(catTitle),
                    String.valueOf(catImageUrl), String.valueOf(moduleID)});
            db.close();
        }
        catch(Exception ex){
            Log.e("Error insertCategory",ex.getMessage());
        }
    }

    /**
     * Each of the fifteen arguments fills one placeholder in the same order as the column list
     * below, so adding a column means changing the column list, the placeholders and the array
     * together.
     */
    public void insertFavorite(String id,String title, String description, String body, String imageFile,
                               String thumbnailImage,String rawPublishDate, String categoryName,
                               String categoryLink,String upVotes,String downVotes,String source,
                               String visitCount,String commentsCount,String isSpecial){
        Log.e("<insertFavorite>","Id="+id);
        Log.e("<insertFavorite>","CategoryLink="+categoryLink);

        try{
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            String stm = "INSERT INTO Favorite "+
                    "(Id,Title,Description,Body,ImageFile,ThumbnailImage,RawPublishDate,CategoryName,CategoryLink,"+
                           "UpVotes,DownVotes,Source,VisitCount,CommentsCount,IsSpecial) "+
                            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(stm, new Object[]{
                            String.valueOf(id),
                            String.valueOf(title),
                            String.valueOf(description),
                            String.valueOf(body),
                            String.valueOf(imageFile),
                            String.valueOf(thumbnailImage),
                            String.valueOf(rawPublishDate),
                            String.valueOf(categoryName),
                            String.valueOf(categoryLink),

                            String.valueOf(upVotes),
                            String.valueOf(downVotes),
                            String.valueOf(source),
                            String.valueOf(visitCount),
                            String.valueOf(commentsCount),
                            String.valueOf(isSpecial)
                            });
            db.close();
        }
        catch(Exception ex){
            Log.e("Error insert Favorite",ex.getMessage());
        }
    }

    /**
     * Returns every Favorite row in a cursor moved to its first row, or null if the database could
     * not be opened; the caller must close it.
     */
    public Cursor queryFavorites(){
        Cursor c = null;

        if(openDatabase()){
            String sqlStm = "SELECT  rowId as _id, Id,Title,Description,Body,ImageFile,ThumbnailImage,"+
                    "RawPublishDate,CategoryName,CategoryLink,UpVotes,DownVotes,Source,"+
                    "VisitCount,CommentsCount,IsSpecial "+
                    "FROM Favorite" ;
            c = database.rawQuery(sqlStm, null);

            if (c != null) {
                c.moveToFirst();
            }
        }
        return c;
    }

    /**
     * Builds a JSONObject from the row whose Id matches; if nothing matches or the database cannot
     * be opened, it comes back empty.
     */
    public JSONObject getFavoriteDetails(String articleID){
        JSONObject out = new JSONObject();
        if(openDatabase()){
            String sqlStm = "SELECT * FROM Favorite WHERE Id = ?";

            Cursor c = database.rawQuery(sqlStm, new String[]{String.valueOf(articleID)});
            // If several rows share the Id, each pass writes the same keys again, so the values of
            // the last row are the ones returned.
            if (c.moveToFirst()) {
                do {
                    try {
                        // Columns are read by position 1 to 15 from SELECT *, so this depends on
                        // the physical column order of Favorite; position 0 is not read.
                        out.put("Id",c.getString(1));
                        out.put("Title", c.getString(2));
                        out.put("Description", c.getString(3));
                        out.put("Body", c.getString(4));
                        out.put("ImageFile", c.getString(5));

                        out.put("ThumbnailImage", c.getString(6));
                        out.put("RawPublishDate", c.getString(7));
                        out.put("CategoryName", c.getString(8));
                        out.put("CategoryLink", c.getString(9));
                        out.put("UpVotes", c.getString(10));

                        out.put("DownVotes", c.getString(11));
                        out.put("Source", c.getString(12));
                        out.put("VisitCount", c.getString(13));
                        out.put("CommentsCount", c.getString(14));
                        out.put("IsSpecial", c.getString(15));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Err_FavoriteDetails","Err_Get_FavoriteDetails");
                    }
                }while (c.moveToNext());
            }
            c.close();
            // Closes the shared connection opened above as well as the helper's own.
            this.close();
        }

        return out;
    }

    /**
     * True when at least one Favorite row has this Id; false also when the database cannot be
     * opened.
     */
    public Boolean isFavorite(String articleId){

        Boolean result = false;
        if(openDatabase()){
            String sqlStm = "SELECT * FROM Favorite where Id = ?";
            Cursor cursor = database.rawQuery(sqlStm, new String[]{String.valueOf(articleId)});

            if (cursor != null) {
                cursor.moveToFirst();
            }

            result = cursor.getCount() > 0;
            cursor.close();
            this.close();
        }
        return result;
    }


    /**
     * Opens the copied file directly by path and stores the connection in the shared field;
     * returns false and shows a Toast if opening throws.
     */
    public boolean openDatabase() {
        try {
            database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            return database != null;
        }
        catch (Exception ex) {
            Toast.makeText(context.getApplicationContext(), "open: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
    @Override
    public synchronized void close() {
        if (database != null)   database.close();
        super.close();
    }
    /**
     * Removes every Favorite row with this Id, so duplicate rows are all removed at once; a
     * missing Id simply deletes nothing.
     */
    public void deleteFavorite(String id){
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            String query = "delete from Favorite "+
                           "where Id = ?";
            db.execSQL(query, new Object[]{String.valueOf(id)});
            db.close();
        }
        catch(Exception ex){
            Log.e("Error delete Favorite",ex.getMessage());
        }
    }
}
