/*
 * Runs playlist work on a background worker, one queued intent at a time: it loads a stored
 * playlist from an app-private file, expands a playlist with tracks taken from string-array
 * resources, or writes a playlist to a file. Each outcome is reported as a broadcast carrying the
 * filename, playlist id or status name. Every status change is also written to SharedPreferences,
 * so the static is* helpers can read it from other components without binding to the service. A
 * cancel request is handled on the main thread in onStartCommand, which sets volatile flags that
 * the worker checks after loading or expanding.
 */
package com.mivorio.dev86290.app235165;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3552_PlaylistManager extends IntentService {

	// 	Intent Actions
	public static final String ACTION_SOCKET_STORE_PLAYLIST = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.SAVE";
	public static final String ACTION_SOCKET_LOAD_PLAYLIST = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.LOAD";
	public static final String ACTION_SOCKET_EXPAND_PLAYLIST = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.EXPAND";
	public static final String ACTION_SOCKET_CANCEL_PLAYLIST_MANAGEMENT = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.action.CANCEL";
	// 	Intent Broadcast Actions
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager.broadcast.ERROR";
	// 	Intent Extra 'values'
	public static final String EXTRA_PLAYLIST_MANAGER_PLAYLIST = "com.mivorio.dev86290.app235165.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_MANAGER_PLAYLIST_ID = "com.mivorio.dev86290.app235165.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app235165.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_MANAGER_STATUS = "com.mivorio.dev86290.app235165.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_MANAGER_FILENAME = "com.mivorio.dev86290.app235165.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_MANAGER_MAX_AGE = "com.mivorio.dev86290.app235165.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_MANAGER_FILE_RESOURCE_ID = "com.mivorio.dev86290.app235165.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_PLAYLIST_MANAGER_DESCRIPTIONS_RESOURCE_ID = "com.mivorio.dev86290.app235165.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_PLAYLIST_MANAGER_TITLES_RESOURCE_ID = "com.mivorio.dev86290.app235165.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_PLAYLIST_MANAGER_TRACK_TYPES_RESOURCE_ID = "com.mivorio.dev86290.app235165.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String PREF_LAST_STATUS = "STATUS";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, the maximum file age used when a load intent carries no
	 * MAX_AGE extra.
	 */
	private static final long DEFAULT_MAX_AGE = (1000 * 60 * 60 * 24);
	/**
	 * Kept in fields, not only in locals, so onStartCommand and onDestroy on the main thread can
	 * mark the running store or expander as cancelled; volatile makes that visible to the worker.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Last status set by setStatus; broadcastError and the NOT_LOADED broadcast read it, so
	 * callers set the status before broadcasting.
	 */
	private volatile LoadStatus status = LoadStatus.UNKNOWN;

	public Podcast3552_PlaylistManager() {
		super("Podcast3552_PlaylistManager");
	}

	/**
	 * Returns a Playlist only when the file loads without error or cancel and is fresh; otherwise
	 * it returns null and records NOT_FOUND, STALE or ERROR_LOADING. After a cancel it returns
	 * null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		long storeLoadingTime;
		PlaylistStore store = null;
		Playlist playlist = null;
		this.store = new PlaylistStore();

		if (this.store != null) {

			try {
				// The time is taken before load so the age is measured from when loading began,
				// not from when it ended.
				storeLoadingTime = System.currentTimeMillis();
				this.store.load(this, filename);
				// A cancelled store sets no status here; the caller sets CANCELLED_LOADING.
				if (!this.store.isCancelled() && (this.store.state != TaskState.ERROR)) {
					long actualAge;
					// Example: with the default maxAge of 86,400,000 and a timestamp 1,000 ms
					// before loading began, actualAge is 1,000, so the result is FRESH. A
					// timestamp after the start time gives a negative age, which counts as STALE.
					// A maxAge of zero or less skips the age check.
					actualAge = storeLoadingTime - this.store.timestamp;
					if ((maxAge <= 0) || ((actualAge >= 0) && (actualAge <= maxAge))) {
						store = this.store;
						playlist = new Playlist(store, this);
						setStatus(LoadStatus.FRESH);
					} else {
						setStatus(LoadStatus.STALE);
					}
				} else if (this.store.state == TaskState.ERROR) {
					setStatus(LoadStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(LoadStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(LoadStatus.ERROR_LOADING);
			}

		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or any IOException ends in ERROR_SAVING plus an
	 * error broadcast; only the success path returns early at the return below.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			// SAVING before the store is replaced makes onDestroy leave this store's state alone,
			// so a save in progress is not marked cancelled.
			setStatus(LoadStatus.SAVING);
			store = new PlaylistStore(playlist);
			try {
				if (store != null) {
					store.state = TaskState.RUNNING;
					DataOutputStream out = null;
					try {
						out = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(filename, MODE_PRIVATE)));
						store.write(out);
						store.state = TaskState.DONE;
					} catch (IOException e) {
						store.state = TaskState.ERROR;
						// Rethrown so the outer catch reports ERROR_SAVING and the SAVED broadcast
						// is skipped.
						throw e;
					} finally {
						// The stream is flushed before closing so buffered bytes reach the file, and
						// closed even when the flush fails. SAVED is broadcast only after both succeed.
						if (out != null) {
							try {
								out.flush();
							} catch (IOException e) {
								throw e;
							} finally {
								out.close();
							}
						}
					}
					setStatus(LoadStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast
							.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_FILENAME, filename);
					sendBroadcast(broadcast);
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(LoadStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The status is also persisted with a synchronous commit, so the static is* checks in other
	 * components see it. Enum names are stored, so renaming a LoadStatus constant makes older
	 * stored values fail in valueOf.
	 */
	private void setStatus(LoadStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_LAST_STATUS, status.name());
				// commit writes synchronously on the worker thread, so a component that reads the
				// status right after receiving a broadcast sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so the status must already hold the failure reason; the
	 * filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String listId) {
		Intent broadcast = new Intent();
		broadcast
				.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast
				.putExtra(EXTRA_PLAYLIST_MANAGER_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_FILENAME,
					filename);
		}
		if (listId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_MANAGER_PLAYLIST_ID, listId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		LoadStatus status;
		status = readStatus(context);
		return (status == LoadStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		LoadStatus status;
		status = readStatus(context);
		// EXPANDING counts as both loading and saving in these checks, because an expand intent
		// may also save its result.
		return ((status == LoadStatus.LOADING) || (status == LoadStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		LoadStatus status;
		status = readStatus(context);
		return ((status == LoadStatus.SAVING) || (status == LoadStatus.EXPANDING));
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; the getString default applies only if
	 * the key disappears between contains and getString.
	 */
	private static LoadStatus readStatus(ContextWrapper context) {
		String name;
		LoadStatus status = LoadStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev86290.app235165.Podcast3552.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(PREF_LAST_STATUS))) {
			name = prefs.getString(PREF_LAST_STATUS, LoadStatus.UNKNOWN.name());
			return (LoadStatus.valueOf(name));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * stopSelf from a cancel request ends up here, where an unfinished expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != LoadStatus.SAVING) && (store != null)
				&& (store.state == TaskState.PENDING) | (store.state == TaskState.RUNNING)) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null) {
			if ((expander.isPending()) || (expander.isRunning())) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		String listId;
		long maxAge;
		Playlist listOut = null;
		Playlist listIn;
		int filesResId;
		int titlesResId;
		int briefsResId;
		int trackTypesResId;
		Resources resources;
		boolean saveAfterExpanding;

		if (intent != null) {
			action = intent.getAction();
			if (ACTION_SOCKET_LOAD_PLAYLIST.equals(action)) {

				// Set before any work, so isLoading reports true while the file is being read.
				setStatus(LoadStatus.LOADING);

				filename = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_FILENAME);

				// Get overriding expiry age, or use default 24 hours

				maxAge = intent.getLongExtra(EXTRA_PLAYLIST_MANAGER_MAX_AGE,
						DEFAULT_MAX_AGE);
				if (filename != null && !"".equals(filename)) {
					listOut = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist loaded just before
					// a cancel is still reported as CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled())
							|| (expander != null && (expander.isCancelled()))) {
						setStatus(LoadStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (listOut != null) {
							if (listOut != null) {
								Intent broadcast = new Intent();
								broadcast
										.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast
										.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast.putExtra(
										EXTRA_PLAYLIST_MANAGER_PLAYLIST,
										listOut);
								broadcast.putExtra(
										EXTRA_PLAYLIST_MANAGER_FILENAME,
										filename);
								sendBroadcast(broadcast);
							}
						} else {
							// A null result without cancellation reaches this branch; the status
							// that loadPlaylist set (NOT_FOUND, STALE or ERROR_LOADING) tells
							// receivers why.
							Intent broadcast = new Intent();
							broadcast
									.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast
									.putExtra(
											EXTRA_PLAYLIST_MANAGER_STATUS,
											status.name());
							broadcast.putExtra(
									EXTRA_PLAYLIST_MANAGER_FILENAME,
									filename);
							sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(LoadStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_SOCKET_EXPAND_PLAYLIST.equals(action)) {
				setStatus(LoadStatus.EXPANDING);
				listIn = intent
						.getParcelableExtra(EXTRA_PLAYLIST_MANAGER_PLAYLIST);
				if (listIn != null) {
					// The id is captured before expansion so that a failed or cancelled expansion
					// can still report which playlist it was for.
					listId = listIn.getId();
					filesResId = intent
							.getIntExtra(
									EXTRA_PLAYLIST_MANAGER_FILE_RESOURCE_ID,
									0);
					titlesResId = intent
							.getIntExtra(
									EXTRA_PLAYLIST_MANAGER_TITLES_RESOURCE_ID,
									0);
					briefsResId = intent
							.getIntExtra(
									EXTRA_PLAYLIST_MANAGER_DESCRIPTIONS_RESOURCE_ID,
									0);
					trackTypesResId = intent
							.getIntExtra(
									EXTRA_PLAYLIST_MANAGER_TRACK_TYPES_RESOURCE_ID,
									0);
					filename = intent
							.getStringExtra(EXTRA_PLAYLIST_MANAGER_FILENAME);
					// An empty filename turns saving off. A null filename passes this test, so
					// savePlaylist is reached and reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename) && (intent
							.getBooleanExtra(
									EXTRA_PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING,
									false)));
					// A cancel that arrived before this point skips expansion entirely.
					if (cancelled) {
						setStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, listIn.getId());
					} else if ((listIn != null)
							&& ((resources = getResources()) != null)) {
						// The new expander replaces the field before expansion starts, so a cancel
						// arriving during expand() reaches this expander.
						expander = new PlaylistExpander(listIn.getId(),
								listIn.getOwnerClassName());
						if (expander != null) {
							String[] files = resources
									.getStringArray(filesResId);
							String[] titles = resources
									.getStringArray(titlesResId);
							String[] descriptions = resources
									.getStringArray(briefsResId);
							String[] trackTypes = resources
									.getStringArray(trackTypesResId);
							// The input playlist's tracks, repeat mode, play order and trigger are
							// copied into the expander, the resource tracks are added, and
							// expand() builds the resulting playlist.
							listOut = expander.setTracks(listIn.getTracks()).set(listIn.getRepeatMode()).set(listIn.getPlayOrder()).set(listIn.getTrigger()).addTracks(files, titles, descriptions, trackTypes).expand();
						}
					}
					// Checked before the result, so an expansion cancelled midway is reported as
					// CANCELLED_EXPANDING even if expand() returned a playlist.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(LoadStatus.CANCELLED_EXPANDING);
						broadcastError(null, listId);
					} else if ((listOut != null)) {
						setStatus(LoadStatus.EXPANDED);
						if (listOut != null) {
							Intent broadcast = new Intent();
							broadcast
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast
									.putExtra(
											EXTRA_PLAYLIST_MANAGER_PLAYLIST,
											listOut);
							broadcast.putExtra(
									EXTRA_PLAYLIST_MANAGER_PLAYLIST_ID,
									listOut.getId());
							sendBroadcast(broadcast);
						}
						// The EXPANDED broadcast goes out before saving, so receivers get the
						// playlist even when the save then fails with its own error broadcast.
						if (saveAfterExpanding)
							savePlaylist(listOut, filename);
					} else {
						setStatus(LoadStatus.ERROR_EXPANDING);
						broadcastError(null, listId);
					}
				} else {
					setStatus(LoadStatus.ERROR_EXPANDING);
					listId = null;
					broadcastError(null, listId);
				}
			} else if (ACTION_SOCKET_STORE_PLAYLIST.equals(action)) {

				setStatus(LoadStatus.SAVING);
				listIn = intent
						.getParcelableExtra(EXTRA_PLAYLIST_MANAGER_PLAYLIST);
				filename = intent
						.getStringExtra(EXTRA_PLAYLIST_MANAGER_FILENAME);
				// savePlaylist checks the playlist and filename itself, so missing extras end in
				// ERROR_SAVING instead of an exception.
				savePlaylist(listIn, filename);

			} else if (ACTION_SOCKET_CANCEL_PLAYLIST_MANAGEMENT.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();

			if (ACTION_SOCKET_CANCEL_PLAYLIST_MANAGEMENT.equals(action)) {
				cancelled = true;
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// stopSelf leads to onDestroy, which cancels a pending or running expander.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
