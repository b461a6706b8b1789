/*
 * Client side of an Android open API to the app in package com.youdao.note, built from a Context
 * and a caller-supplied user code. Most public calls first confirm that the package is installed
 * and signed with the embedded certificate. They then reach it in one of three ways: content
 * provider queries for version, registration and note metadata; broadcasts and activity intents
 * carrying verification extras; or Messenger messages to a bound service. The service calls need
 * bindYNoteOpenService to have connected first, because mMessenger is set only in
 * onServiceConnected. Replies to those calls arrive on the looper of the thread that built this
 * object.
 */
package com.youdao.note.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class YNoteAPIV1 implements IYNoteAPI{
	private static final String ACTION_REGISTER_APP="com.youdao.note.openapi.Intent.ACTION_REGISTER";
	private static final String ACTION_UNREGISTER_APP="com.youdao.note.openapi.Intent.ACTION_UNREGISTER";
	public static final boolean DISABLE_VERIFICATION=true;
	
	private static final Uri SHARE_PREFERENCES_URI=Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
	private static final Uri NOTEBOOK_URI=Uri.parse("content://com.youdao.note.openapi.plugin.share/notebook");
	/**
	 * Compared against Signature.toCharsString() of each signature on the installed package, so
	 * any change here makes isYNoteAppInstalled report false for that package.
	 */
	private final String YNOTE_SIGNATURE="3082021930820182a00302010202044e79b89a300d06092a864886f70d01010505003050310f300d06035504080c06e58c97e4baac310f300d06035504070c06e58c97e4baac31153013060355040a0c0ce7bd91e69893e69c89e9819331153013060355040b0c0ce7bd91e69893e69c89e981933020170d3131303932313130313234325a180f32303631303930383130313234325a3050310f300d06035504080c06e58c97e4baac310f300d06035504070c06e58c97e4baac31153013060355040a0c0ce7bd91e69893e69c89e9819331153013060355040b0c0ce7bd91e69893e69c89e9819330819f300d06092a864886f70d010101050003818d0030818902818100b16e8818d99c7f08624fbe86b633b1757eee788d999107417ec901bd02c4b964324930589b2c5f02aeed74526ac113b10935b0b4f320be187028cf7baa006cf88ac144695318bcd027befb37db3fe1daa4c6453db7690199764c568da7fb4f57e7aa61cf65688ca3ac3e0bc31c137a04053a9c7e93711230b680a5ae55000a590203010001300d06092a864886f70d010105050003818100b12421613918efe9e9eb8e78a5b2f00820f0cd9ad51a914cd2ddfdeaafb2beb2bfd7829b23cf0198b20c0e3746e281fe474206aadd380e882eae3918a7157812106486e515b0d5f6951e56f81670ca9de6047965182baebaf4d90dfafa16bca7880c9d9f0737039b3a92c1bbdcbd8a02156b5ef8f46d526a7a3fa7e0cff4e0ed";
	private final String YNOTE_API_VERSION_STRING="ynote_api_version";
	private final String[] SHARE_PREFERENCES_PROJECTION=new String[]{"key","value"};

	
	private Context mContext;
	private String mUserCode;
	private Messenger mMessenger=null;
	/**
	 * Created with the constructing thread's looper, and every reply Handler below reuses that
	 * looper, so that thread must have a Looper when this object is built.
	 */
	private Handler mHandler=new Handler();
	private IYNoteOpenServiceBoundListener mOpenServiceBindListener;

	/**
	 * Connects the bound service to the Messenger calls: the binder becomes mMessenger, which
	 * loadSnippet, getYNoteLoginUserName and the other Messenger calls check before sending.
	 */
	private ServiceConnection ynoteOpenServiceConnection=new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			YNoteAPIV1.this.mMessenger=new Messenger(service);
			if(mOpenServiceBindListener!=null){
				mOpenServiceBindListener.onBind();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the listener means a later reconnect sets mMessenger again but no longer
			// calls onBind.
			mOpenServiceBindListener=null;
			mMessenger=null;
		}
	};

	// Accepts the package only if it is signed with the YNote certificate.
	private boolean checkYNoteSignature(Signature[] signatures){
		if(signatures==null){
			return false;
		}
		for(Signature signature:signatures){
			if(signature!=null && YNOTE_SIGNATURE.equals(signature.toCharsString())){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public final boolean isYNoteAppInstalled() {
		boolean isInstalled=false;
		if(mContext!=null){
			try {
				// getPackageInfo throws when the package is absent; the catch turns that, and any
				// other failure, into false.
				PackageInfo packageInfo=mContext.getPackageManager().getPackageInfo("com.youdao.note", PackageManager.GET_SIGNATURES);
				if(checkYNoteSignature(packageInfo.signatures)){
					isInstalled=true;
				}
			} catch (Exception e) {
			}
		}
		return isInstalled;
	}

	@Override
	public final int getSupportAPIVersion() {
		// Stays Integer.MAX_VALUE when the app is not verified, no ynote_api_version row exists,
		// or its value is not an integer, since Integer.valueOf throws and the catch only logs it.
		int ynoteAPIVersion=Integer.MAX_VALUE;
		if(isYNoteAppInstalled()){
				Cursor cursor=mContext.getContentResolver().query(SHARE_PREFERENCES_URI, SHARE_PREFERENCES_PROJECTION, "key = 'ynote_api_version'", null, null);
				if(cursor!=null){
				try{
					if(cursor.moveToFirst()){
						String versionString=cursor.getString(cursor.getColumnIndex("value"));
						ynoteAPIVersion=Integer.valueOf(versionString);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					cursor.close();
				}
			}
		}
		return ynoteAPIVersion;
	}
	
	@Override
	public final boolean isYNoteAppSupportAPI() {
		int ynoteAPIVersion=getSupportAPIVersion();
		// A reported version of 1 gives true, 2 gives false, and the MAX_VALUE fallback gives
		// false.
		return 1>=ynoteAPIVersion;
	}
	
	@Override
	public final boolean openYNoteApp() {
		boolean success=false;
		if(isYNoteAppInstalled()){
			try {
				// Any exception from resolving or starting the launch intent leaves success false.
				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.youdao.note");
				mContext.startActivity(intent);
				success=true;
			} catch (Exception e) {
				success=false;
			}
		}
		return success;
	}

	@Override
	public final void registerApp(){
		if(isYNoteAppInstalled()){
			sendBroadcastAction(ACTION_REGISTER_APP);
		}
	}

	@Override
	public final void unregisterApp(){
		if(isYNoteAppInstalled()){
			sendBroadcastAction(ACTION_UNREGISTER_APP);
		}
	}
	
	@Override
	public boolean isRegistered() {
		if(isYNoteAppInstalled()){
			// Matches a row keyed by this app's package name whose value is 'registered'.
			// Returning inside try still runs finally, so the cursor is closed on both paths.
			Cursor cursor=mContext.getContentResolver().query(SHARE_PREFERENCES_URI, SHARE_PREFERENCES_PROJECTION, "key = '"+mContext.getPackageName()+"' and value = 'registered'", null, null);
			if(cursor!=null){
				try{
					if(cursor.moveToFirst()){
						return true;
					}else{
						return false;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					cursor.close();
				}
			}
		}
		return  false;
	}
	
	public YNoteAPIV1(Context context,String userCode){
		this.mContext=context;
		this.mUserCode=userCode;
	}

	private boolean sendBroadcastAction(String actionString){
		Intent intent=new Intent(actionString);
		intent.setPackage("com.youdao.note");
		addVerificationParam(intent);
		mContext.sendBroadcast(intent);
		return true;
	}
	
	/**
	 * Every outgoing broadcast, entry intent and bind intent carries these four extras. The
	 * checksum hashes userCode + packageName + com.youdao.note, e.g. user code abc in package
	 * com.example.app hashes abccom.example.appcom.youdao.note.
	 */
	private void addVerificationParam(Intent intent){
		intent.putExtra("ynote_openapi_version", 1);
		intent.putExtra("ynote_openapi_userPackageName", mContext.getPackageName());
		intent.putExtra("ynote_openapi_userCode", mUserCode);
		intent.putExtra("ynote_openapi_userCheckSum", getDigestStr(mUserCode+mContext.getPackageName()+"com.youdao.note"));
	}
	
	/**
	 * Renders the MD5 digest as 32 lowercase hex characters; 0xFF & widens each signed byte to
	 * 0–255, so byte -1 prints as ff. If MD5 is unavailable the input string is returned
	 * unchanged. getBytes uses the platform default charset.
	 */
	private String getDigestStr(String orignalStr){
		String digestStr=orignalStr;
		try {
			MessageDigest messageDigest=MessageDigest.getInstance("MD5");
			messageDigest.update(orignalStr.getBytes());
			byte[] digestByteArray=messageDigest.digest();
			StringBuilder builder=new StringBuilder();
			for(int i=0;i<digestByteArray.length;i++){
				builder.append(String.format("%02x",(0xFF & digestByteArray[i])));
			}
			digestStr=builder.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return digestStr;
	}
	
	
	@Override
	public final boolean sendRequest(BaseMessage request) {
		boolean success=false;
		if(isYNoteAppInstalled()){
			Bundle bundle=new Bundle();
			// The request writes its own keys first; putExtras later merges them over the
			// verification extras, so a request key with the same name replaces that extra.
			request.toBundle(bundle);
			Intent intent=new Intent();
			intent.setClassName("com.youdao.note", "com.youdao.note.openapi.YNoteEntryActivity");
			addVerificationParam(intent);
			intent.putExtras(bundle);
			// NEW_TASK lets startActivity run from a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
				mContext.startActivity(intent);
				success=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	public final boolean sendResponse(BaseMessage response) {
		return true;
	}

	@Override
	public final boolean bindYNoteOpenService(IYNoteOpenServiceBoundListener listener) {
		Intent intent=new Intent("com.youdao.note.export.service.ynoteopenservice");
		intent.setPackage("com.youdao.note");
		addVerificationParam(intent);
		// Stored before bindService so onServiceConnected can call it. The returned flag only says
		// the bind was accepted; mMessenger exists once onBind fires.
		mOpenServiceBindListener=listener;
		return mContext.bindService(intent, ynoteOpenServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public final void unBindYNoteOpenService(){
		mContext.unbindService(ynoteOpenServiceConnection);
		mOpenServiceBindListener=null;
		mMessenger=null;
	}
	
	@Override
	public final void loadSnippet(String noteId,final IGetSnippetListener listener){
		// With no connected service the call does nothing and the listener is never called; a
		// RemoteException is swallowed the same way. The other Messenger calls below follow this
		// pattern.
		if(mMessenger!=null){
			Handler handler=new Handler(mHandler.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 10000:
						{
							if(listener!=null){
								listener.onSnippetFetched(msg.getData().getString("noteSnippedPath"));
							}
							break;
						}
					}
				}
			};
			Message msg=Message.obtain(null,10000);
			Bundle bundle=new Bundle();
			bundle.putString("noteId",noteId);
			msg.setData(bundle);
			// The service answers through replyTo; a reply with what 10000 carries the snippet
			// path under noteSnippedPath.
			msg.replyTo=new Messenger(handler);
			try
			{
				mMessenger.send(msg);
			} catch (RemoteException e){
			}
		}
		
	}
	
	@Override
	public final void getYNoteLoginUserName(final IGetYNoteLoginUserInfoListener listener){
		if(mMessenger!=null){
			Handler handler=new Handler(mHandler.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 10001:
						{
							if(listener!=null){
								listener.onLoginUserNameFetched(msg.getData().getString("userName"));
							}
							break;
						}
					}
				}
			};
			Message msg=Message.obtain(null, 10001);
			msg.replyTo=new Messenger(handler);
			try
			{
				mMessenger.send(msg);
			} catch (RemoteException e){
			}
		}
	}

	@Override
	public final boolean handleIntent(Intent pIntent, IYNoteEventHandler pHandler) {
		// Type 2 goes to handleResponse, types 3 and 4 both go to handleRequest, and any other
		// value is ignored; the method returns true in every case.
		int messageType=pIntent.getExtras().getInt("com.yodao.note.openapi.message.type");
		switch(messageType){
			case 2:{
				pHandler.handleResponse(pIntent);
				break;
			}
			case 3:{
				pHandler.handleRequest(pIntent);
				break;
			}
			case 4:{
				pHandler.handleRequest(pIntent);
				break;
			}
		}
		return true;
	}

	@Override
	public List<NoteMeta> getNoteMetaList() {
		List<NoteMeta> allNoteMetas=new ArrayList<NoteMeta>();
		Cursor cursor=getNoteMetaCursor();
		// moveToNext from the starting position before the first row visits every row once; a null
		// or empty cursor yields an empty list.
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				NoteMeta cMeta=new NoteMeta();
				cMeta.fromCursor(cursor);
				allNoteMetas.add(cMeta);
			}
			cursor.close();
		}else{
			if(cursor!=null){
				cursor.close();
			}
			return allNoteMetas;
		}
		return allNoteMetas;
	}

	private Cursor getNoteMetaCursor(){
		String []selectionArgs={mContext.getPackageName(),mUserCode};
		Cursor cursor=null;
		try {
			// Any query failure is logged and yields null, which getNoteMetaList treats as no
			// notes.
			cursor=mContext.getContentResolver().query(NOTEBOOK_URI, SHARE_PREFERENCES_PROJECTION, "key = '"+YNOTE_API_VERSION_STRING+"'", selectionArgs, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	@Override
	public final void isYNoteLogin(final IYNoteLoginStateCheckListener listener){
		if(mMessenger!=null){
			Handler handler=new Handler(mHandler.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 10002:
						{
							if(listener!=null){
								listener.onCheck(msg.getData().getInt("isLogin"));
							}
							break;
						}
					}
				}
			};
			Message msg=Message.obtain(null, 10002);
			msg.replyTo=new Messenger(handler);
			try
			{
				mMessenger.send(msg);
			} catch (RemoteException e)
			{
			}
		}
	}

	@Override
	public final void isAllNoteBooksEncrypt(String packageName,
			final INotebooksEncryptCheckListener listener) {
		if(mMessenger!=null){
			Handler handler=new Handler(mHandler.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 10003:
						{
							if(listener!=null){
								listener.onCheck(msg.getData().getBoolean("isAllNoteBooksEncrypt", false));
							}
							break;
						}
					}
				}
			};
			Message msg=Message.obtain(null,10003);
			Bundle bundle=new Bundle();
			bundle.putString("packageName", packageName);
			msg.setData(bundle);
			msg.replyTo=new Messenger(handler);
			try
			{
				mMessenger.send(msg);
			} catch (RemoteException e)
			{
			}
		}
	}

	@Override
	public final void syncYNote(final IYNoteSyncListener listener) {
		if(mMessenger!=null){
			// One reply Handler serves two replies: 10004 reports the sync start and 10005 its
			// finish, each with syncResult defaulting to false.
			Handler handler=new Handler(mHandler.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 10004:
						{
							if(listener!=null){
								listener.onSyncStart(msg.getData().getBoolean("syncResult", false));
							}
							break;
						}
						case 10005:
						{
							if(listener!=null){
								listener.onSyncFinished(msg.getData().getBoolean("syncResult", false));
							}
							break;
						}
					}
				}
			};
			Message msg=Message.obtain(null,10004);
			msg.replyTo=new Messenger(handler);
			try
			{
				mMessenger.send(msg);
			} catch (RemoteException e)
			{
			}
		}
	}

	/**
	 * The boolean from sendRequest is dropped here and in login and openNote, so a missing app or
	 * a failed start is not reported to the caller.
	 */
	@Override
	public void createNewNote(CreateNoteRequest req){
		sendRequest(req);
	}


	@Override
	public void login() {
		LoginRequest req=new LoginRequest();
		sendRequest(req);
	}

	@Override
	public void openNote(String noteId) {
		OpenNoteRequest req=new OpenNoteRequest(noteId);
		sendRequest(req);
	}
	
}
