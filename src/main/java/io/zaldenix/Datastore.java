/*
 * Stores, per room key, the id of the last message seen, in the app's default shared preferences.
 * ZaldeNix.getRoom reads it before each room save and writes it after.
 */
package io.zaldenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class Datastore {
  private static final String LAST_MSG_ID = "ZaldeNix:Last:Msg:%s";
  private SharedPreferences sharedPrefs;
  

  public Datastore(Context context) {
    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
  }
  
  private SharedPreferences.Editor getEditor() {
    return sharedPrefs.edit();
  }
  
  private SharedPreferences getPrefs() {
    return sharedPrefs;
  }

  public int getLastMsgId(String roomKey) {
    String key = String.format(LAST_MSG_ID, roomKey);
    
    // Returns 0 when nothing has been stored for this room yet.
    return getPrefs().getInt(key, 0);
  }
  
  public void setLastMsgId(String roomKey, int id) {
    String key = String.format(LAST_MSG_ID, roomKey);
    
    getEditor().putInt(key, id).apply();
  }
}
