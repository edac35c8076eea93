/*
 * Stores, checks and clears the signed-in account as three string preferences. saveDetikID and
 * removeDetikID each change all three keys in one editor commit. cekDetikID looks only at the
 * username.
 */
package com.altator.item;

import android.content.SharedPreferences;

import com.altator.Const;

/**
 * The saved sign-in, kept in the preferences handed in (the "Settings" file).
 */
public class DetikID
{
	private SharedPreferences mPref;
	
	public DetikID(SharedPreferences pref)
	{
		this.mPref = pref;
	}
	
	public void saveDetikID(String username, String password, String email)
	{
		SharedPreferences.Editor edit = mPref.edit();
		edit.putString(Const.DetikId, username);
		edit.putString(Const.DetikPassword, password);
		edit.putString(Const.DetikEmail, email);
		edit.commit();
	}
	
	/**
	 * Signed in when a username is saved.
	 */
	public boolean cekDetikID()
	{
		String username = getUsername();
		// A missing (null) or empty username both count as signed out; the password and email are
		// never checked here.
		return username != null && !username.equals("");
	}
	
	public String getUsername()
	{
		return mPref.getString(Const.DetikId, null);
	}
	
	public String getPassword()
	{
		return mPref.getString(Const.DetikPassword, null);
	}
	
	public void removeDetikID()
	{
		SharedPreferences.Editor edit = mPref.edit();
		edit.remove(Const.DetikId);
		edit.remove(Const.DetikPassword);
		edit.remove(Const.DetikEmail);
		edit.commit();
	}
}
