package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.talrabex.price.stub.SignInSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Play services' com.google.android.gms.plus.People. The people visible to
 * the signed-in user are the friends in SignInSettings. loadVisible gives each one's id, name and
 * image; load gives the whole profile (also birthday and gender) of the people asked by id. A
 * client that is not connected gets SIGN_IN_REQUIRED.
 */
public class People {

	People() {
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
		return result(googleApiClient, null);
	}

	public PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, Collection<String> personIds) {
		return result(googleApiClient, personIds);
	}

	private static PendingResult<LoadPeopleResult> result(GoogleApiClient googleApiClient, Collection<String> personIds) {
		final List<Person> people = new ArrayList<Person>();
		final Status status = new Status(googleApiClient.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
		int count = googleApiClient.isConnected() ? SignInSettings.friendCount() : 0;
		for (int n = 1; n <= count; n++) {
			String id = SignInSettings.friend(n, "id");
			if (personIds == null) {
				people.add(new Person(id, SignInSettings.friend(n, "name"), null, 0, SignInSettings.friend(n, "avatar")));
			} else if (personIds.contains(id)) {
				people.add(new Person(id, SignInSettings.friend(n, "name"), birthday(SignInSettings.friend(n, "birthday")),
						gender(SignInSettings.friend(n, "gender")), SignInSettings.friend(n, "avatar")));
			}
		}
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
			@Override
			public Status getStatus() {
				return status;
			}

			@Override
			public PersonBuffer getPersonBuffer() {
				return new PersonBuffer(people);
			}
		});
	}

	/** MM/dd/yyyy in the settings, yyyy-MM-dd as Google gives it. */
	private static String birthday(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(value));
		} catch (ParseException e) {
			return null;
		}
	}

	private static int gender(String value) {
		if ("male".equalsIgnoreCase(value)) {
			return 0;
		}
		return "female".equalsIgnoreCase(value) ? 1 : 2;
	}

	public interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();
	}
}
