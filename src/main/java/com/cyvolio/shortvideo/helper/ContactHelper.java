package com.cyvolio.shortvideo.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.cyvolio.shortvideo.ShortVideoApplication;
import com.cyvolio.shortvideo.api.friends.FriendsManager;
import com.cyvolio.shortvideo.common.utils.NumberFormatUtils;
import com.cyvolio.shortvideo.common.utils.ThreadUtils;
import com.cyvolio.shortvideo.share.ContactItem;
import com.cyvolio.shortvideo.share.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

	/**
	 * A time of 0 disables the update filter, so every contact with a valid phone number is
	 * returned.
	 */
	public static List<ContactItem> getContacts() {
		List<ContactItem> myContactList = queryContacts(0);
		return myContactList;
	}

	public static void sendSms(String number, String message) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("sms:" + number));
		intent.putExtra("sms_body", message);
		// NEW_TASK is required because the activity is started from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ShortVideoApplication.getInstance().startActivity(intent);
	}

	private static boolean containsPhone(List<ContactItem> list, String number) {
		for (ContactItem myContactItem : list) {
			if (number.equals(myContactItem.getPhone())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * lastTime is compared against CONTACT_LAST_UPDATED_TIMESTAMP in milliseconds since the epoch.
	 * Only later updates match.
	 */
	private static List<ContactItem> queryContacts(long lastTime) {
		List<ContactItem> myContactList = new ArrayList<ContactItem>();

		ContentResolver cr = ShortVideoApplication.getInstance()
				.getContentResolver();
		Cursor phoneCursor = null;
		String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.PHOTO_ID, Phone.CONTACT_ID,
				Phone.CONTACT_LAST_UPDATED_TIMESTAMP };

		String selection = (lastTime == 0 ? null
				: (Phone.CONTACT_LAST_UPDATED_TIMESTAMP + " > ?"));
		String[] selectionArgs = (lastTime == 0 ? null : new String[] { ""
				+ lastTime });
		phoneCursor = cr.query(Phone.CONTENT_URI, projection, selection,
				selectionArgs, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String number = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				// For example, "+86 138-0000-0000" becomes "13800000000". "+86" is removed
				// wherever it appears.
				number = number.replace("+86", "");
				number = number.replaceAll(" ", "");
				number = number.replaceAll("-", "");
				// The first row with a given number wins, and later duplicates are skipped by a
				// linear scan.
				if (!NumberFormatUtils.isPhoneNumber(number)
						|| containsPhone(myContactList, number)) {
					continue;
				}

				String name = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				Long contactId = phoneCursor.getLong(phoneCursor
						.getColumnIndex(Phone.CONTACT_ID));
				Long photoId = phoneCursor.getLong(phoneCursor
						.getColumnIndex(Phone.PHOTO_ID));
				Long lastUpdatedTimestamp = phoneCursor.getLong(phoneCursor
						.getColumnIndex(Phone.CONTACT_LAST_UPDATED_TIMESTAMP));
				ContactItem contactItem = new ContactItem(contactId, name,
						number, lastUpdatedTimestamp);
				// The avatar URI is set only when photoId is positive.
				if (photoId > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactId);
					contactItem.setAvatarUri(uri);
				}
				myContactList.add(contactItem);
			}

			phoneCursor.close();
		}

		return myContactList;
	}

	public static void syncContacts() {
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				long lastTime = PrefsHelper.getLastUploadContactTimestamp();
				List<ContactItem> contacts = queryContacts(lastTime);
				if (!contacts.isEmpty()) {
					boolean done = FriendsManager.getInstance().syncContacts(
							contacts);
					// The stored time advances only after a successful upload, so a failed batch
					// is retried next time. An empty result leaves it unchanged.
					if (done) {
						PrefsHelper
								.setLastUploadContactTimestamp(System
										.currentTimeMillis());
					}
				}
			}
		});
	}
}
