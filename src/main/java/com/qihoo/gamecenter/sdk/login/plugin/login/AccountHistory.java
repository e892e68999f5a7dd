/*
 * Keeps the account choices for login: up to ten accounts stored on the device with their
 * passwords, and a merged list that puts server names ahead of them. The constructor reads the
 * device store and merges it with the given server names. saveUser moves a name to the end of the
 * lists, trims them to ten and writes the device list back through persist. Lookups read the
 * merged list, where names known only from the server carry the password "auto".
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountStore;

import java.util.Iterator;
import java.util.LinkedList;

public final class AccountHistory
{
  public Context context;
  public LinkedList allUsers = new LinkedList();
  /**
   * Server names that entered the merged list, plus each name passed to saveUser, most recent last
   * and without passwords.
   */
  public LinkedList recentNames = new LinkedList();

  /** Accounts stored on this device, most recent last. */
  public LinkedList localEntries = new LinkedList();

  /** Server-side names followed by the local accounts, most recent last. */
  public LinkedList mergedEntries = new LinkedList();

  public AccountHistory(Context context, LinkedList users)
  {
    this.context = context;
    if (null != users) {
      this.allUsers.addAll(users);
    }
    loadLists(users);
  }

  /**
   * Logs the names joined by "|" with a leading space, so [a, b] logs as prefix + " a|b"; nothing
   * is logged while logging is off.
   */
  public static void logUserList(String prefix, LinkedList list)
  {

    if (Logger.enabled) {
      if (null != list) {
        Logger.log("LoginModule.", "USER_LIST", prefix + " list size=" + list.size());
        if (list.size() > 0) {
          String username = "";
          for (AccountEntry entry : (LinkedList<AccountEntry>) list) {
            String line = ((AccountEntry)list.getFirst()).equals(entry) ? " " : "|";
            username = username + line + entry.userName;
          }
          Logger.log("LoginModule.", "USER_LIST", prefix + username);
        }
      } else {
        Logger.log("LoginModule.", "USER_LIST", prefix + " list==null");
      }
    }
  }

  private void loadLists(LinkedList recentLstOnline)
  {
    localEntries.clear();
    String username = AccountStore.readUsers(this.context);

    String password = AccountStore.readPasswords(this.context);
    if (!TextUtils.isEmpty(username)) {
      Logger.log("LoginModule.", "USER_LIST", "读取本地用户(最近在后):" + username);
      // A limit of -1 keeps trailing empty fields, so names and passwords stay paired by index;
      // only as many pairs as the shorter array holds are read.
      String[] usArr = username.split("\\|", -1);
      String[] psArr = password.split("\\|", -1);

      int length = Math.min(usArr.length, psArr.length);
      // Keeps the last ten pairs: with 12 stored, last is 2 and indexes 2 to 11 are loaded.
      int last = length > 10 ? length - 10 : 0;
      for (int index = last; index < length; index++) {
        addEntry(localEntries, Uri.decode(usArr[index]), Uri.decode(psArr[index]));
      }

    }

    recentNames.clear();
    mergedEntries.clear();
    int localSize = localEntries.size();
    // With nothing stored locally, the merged list is the last ten server names, each with the
    // placeholder password "auto".
    if ((!(localEntries.size() > 0)) && (null != recentLstOnline)) {
      int serverSize = recentLstOnline.size();
      if (serverSize > 0) {
        int last = recentLstOnline.size() - 10;
        if (last < 0)
          last = 0;
        for (int index = last; index < serverSize; index++) {
          String name = (String)recentLstOnline.get(index);
          recentNames.add(name);
          addEntry(mergedEntries, name, "auto");
        }
      }

    }
    else
    {
      int localDesiringSize = 10 - localSize;

      if ((null != recentLstOnline) && (recentLstOnline.size() > 0) && (localDesiringSize > 0)) {
        LinkedList tmpEntries = new LinkedList();
        if (localSize > 0) {
          Iterator iterator = recentLstOnline.iterator();
          while (iterator.hasNext())
          {
            String name = (String)iterator.next();
            // Server names already stored locally are skipped, so no account appears twice.
            if (!containsName(localEntries, name)) {
              tmpEntries.add(name);
            }
          }
        }
        int extraSize = tmpEntries.size();
        if (extraSize > 0) {
          // Takes the newest extras that fit: with 7 local accounts and 4 new server names, room
          // is 3, last is 1 and extras 1 to 3 are added.
          int last = extraSize > localDesiringSize ? extraSize - localDesiringSize : 0;
          for (int index = last; index < extraSize; index++) {
            String name = (String)tmpEntries.get(index);
            recentNames.add(name);
            addEntry(mergedEntries, name, "auto");
          }
        }

      }

      // Local accounts go after the server names so they count as most recent; the load above caps
      // them at ten.
      if ((localSize > 0) && (localSize <= 10)) {
        mergedEntries.addAll(localEntries);
      }
    }

    logUserList("本地列表(最近在后)", localEntries);
    logUserList("组合列表(最近在后)", mergedEntries);
  }

  public final AccountEntry getLastEntry() {
    return mergedEntries.size() > 0 ? (AccountEntry)mergedEntries.getLast() : null;
  }

  /**
   * Searches from the end so the newest match wins; returns "auto" for a server-only name and null
   * when the name is absent.
   */
  public final String getPassword(String name) {
    LinkedList list = mergedEntries;
    for (int i = list.size() - 1; i >= 0; i--) {
      AccountEntry entry = (AccountEntry)list.get(i);
      if (entry.userName.equals(name)) {
        return entry.password;
      }
    }
    return null;
  }

  public final void saveUser(String userName, String password) {
    removeEntry(localEntries, userName);
    addEntry(localEntries, userName, password);
    int extra = localEntries.size() - 10;
    if (extra > 0) {
      // Drops the oldest surplus from the highest index down, so no removal shifts an index still
      // to go; with 11 entries only index 0 goes.
      for (int index = extra - 1; index >= 0; index--) {
        localEntries.remove(index);
      }
    }

    Iterator iterator = recentNames.iterator();
    String recentName;
    while (iterator.hasNext()) {
      recentName = (String)iterator.next();
      if (recentName.equals(userName)) {
        // The break follows at once, so the iterator is never advanced after the list changes,
        // which would throw ConcurrentModificationException.
        recentNames.remove(recentName);
        break;
      }
    }

    recentNames.add(userName);
    removeEntry(mergedEntries, userName);
    addEntry(mergedEntries, userName, password);
    extra = mergedEntries.size() - 10;
    if (extra > 0) {
      for (int index = extra - 1; index >= 0; index--) {
        mergedEntries.remove(index);
      }
    }

    persist();

    logUserList("本地列表(最近在后)", localEntries);
    logUserList("合并列表(最近在后)", mergedEntries);
  }

  /**
   * Scans from the front, so unlike getPassword it returns the oldest match.
   */
  public final AccountEntry findEntry(String name)
  {
    int size = mergedEntries.size();
    for (int index = 0; index < size; index++) {
      AccountEntry entry = (AccountEntry)mergedEntries.get(index);
      if ((null != entry) && (entry.userName.equals(name))) {
        return entry;
      }
    }
    return null;
  }

  public final boolean hasEntries()
  {
    return mergedEntries.size() > 0;
  }

  /**
   * Removes only the newest entry with the name; AccountEntry has no equals override, so
   * remove(Object) takes exactly that object.
   */
  public static boolean removeEntry(LinkedList list, String name)
  {
    for (int index = list.size() - 1; index >= 0; index--) {
      AccountEntry entry = (AccountEntry)list.get(index);
      if (entry.userName.equals(name)) {
        return list.remove(entry);
      }
    }
    return false;
  }

  private static boolean addEntry(LinkedList list, String userName, String password) {
    return list.add(new AccountEntry(userName, password));
  }

  private static boolean containsName(LinkedList list, String name) {
    for (int index = list.size() - 1; index >= 0; index--) {
      AccountEntry entry = (AccountEntry)list.get(index);
      if (entry.userName.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Stores only the local list, as two parallel "|"-joined strings; server-only names are never
   * written, and an empty list writes two empty strings.
   */
  public final void persist() {
    StringBuilder usBuilder = new StringBuilder();
    StringBuilder psBuilder = new StringBuilder();
    for (AccountEntry entry : (LinkedList<AccountEntry>) this.localEntries) {
      // each field URL-encoded, so that a "|" in it is no separator
      usBuilder.append(usBuilder.length() == 0 ? Uri.encode(entry.userName) : new StringBuilder().append("|").append(Uri.encode(entry.userName)).toString());
      psBuilder.append(psBuilder.length() == 0 ? Uri.encode(entry.password) : new StringBuilder().append("|").append(Uri.encode(entry.password)).toString());
    }
    Logger.log("LoginModule.", "USER_LIST", "保存本地用户(最近在后):" + usBuilder.toString());
    AccountStore.writeUsers(this.context, usBuilder.toString());
    AccountStore.writePasswords(this.context, psBuilder.toString());
  }

  public static final class AccountEntry
  {
    public String password;
    public String userName;

    public AccountEntry(String userName, String password)
    {
      this.userName = userName;
      this.password = password;
    }
  }
}
