package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Android TV system provider (authority android.media.tv), which the host does
 * not have. It keeps channel, preview_program and watch_next_program rows in memory and channel
 * logos in files. Tests and the launcher register it with Robolectric.setupContentProvider.
 */
public class TvProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(TvContract.BaseTvColumns._ID, nextId);
        // Under the host the provider runs in its only caller's process, so its own package is the caller's.
        row.put(TvContract.BaseTvColumns.COLUMN_PACKAGE_NAME, getContext().getPackageName());
        rows(uri).add(row);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    /**
     * Ignores sortOrder. With no projection it takes columns only from the matching rows, so an
     * empty result has no columns, whereas the system provider returns every column.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows(uri)) {
            if (matches(uri, row, selection, selectionArgs)) found.add(row);
        }
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) columns.addAll(Arrays.asList(projection));
        else for (ContentValues row : found) columns.addAll(row.keySet());
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) builder.add(row.get(column));
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        int before = rows.size();
        rows.removeIf(row -> matches(uri, row, selection, selectionArgs));
        return before - rows.size();
    }

    /**
     * Always returns 0 and changes no row, whereas the system provider writes the values to the
     * matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns null for every URI, whereas the system provider reports a MIME type for each table.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File logo = new File(getContext().getFilesDir(), "channel_logo_" + uri.getPathSegments().get(1) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    private List<ContentValues> rows(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), table -> new ArrayList<>());
    }

    /** A row URI matches its _id, ?channel=ID a channel's programs, and a selection "column=?" its value. */
    private static boolean matches(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1 && !segments.get(1).equals(row.getAsString(TvContract.BaseTvColumns._ID))) return false;
        String channel = uri.getQueryParameter("channel");
        if (channel != null && !channel.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) return false;
        return selection == null || selectionArgs[0].equals(row.getAsString(selection.split("=")[0].trim()));
    }
}
