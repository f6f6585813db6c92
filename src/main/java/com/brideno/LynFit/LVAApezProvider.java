/*
 * The file work all happens in openFile, which resolves the requested entry afresh on every call
 * and keeps nothing between calls. A subclass supplies only getAuthority. Query, type lookup and
 * the three write operations do nothing and return null or 0.
 */
package com.brideno.LynFit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves content://<authority>/<name> from the entry of that name in the app's APK expansion zip,
 * main.<versionCode>.<package>.obb in the app's OBB folder. The entry is copied to the cache
 * folder and opened from there for reading.
 */
public abstract class LVAApezProvider extends ContentProvider {

	public abstract String getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Context context = getContext();
		// Dropping the leading slash turns the URI path into a zip entry name, e.g.
		// "/videos/a.mp4" becomes "videos/a.mp4".
		String entryName = uri.getPath().substring(1);
		try {
			// The expansion file is named by the installed version code, so a file named for any
			// other version is not found.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			ZipFile expansionFile = new ZipFile(new File(context.getObbDir(),
					"main." + versionCode + "." + context.getPackageName() + ".obb"));
			try {
				ZipEntry entry = expansionFile.getEntry(entryName);
				if (entry == null) {
					throw new FileNotFoundException(entryName + " is not in the expansion file");
				}
				// The copy keeps the entry's relative path under the cache folder, hence the
				// mkdirs below. Each open overwrites it.
				File copy = new File(context.getCacheDir(), entryName);
				copy.getParentFile().mkdirs();
				InputStream in = expansionFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(copy);
				FileUtils.copy(in, out);
				out.close();
				in.close();
				// The descriptor points at the cache copy, so it stays valid after the zip is
				// closed in the finally block.
				return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
			} finally {
				expansionFile.close();
			}
		} catch (PackageManager.NameNotFoundException | IOException e) {
			// A missing package or any zip or copy I/O error is rethrown as FileNotFoundException,
			// the only checked exception openFile may throw. The message is kept.
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
