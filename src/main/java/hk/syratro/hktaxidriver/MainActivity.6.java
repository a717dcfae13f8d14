package hk.syratro.hktaxidriver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.CallCentre;
import hk.syratro.hktaxidriver.model.CancelledTrip;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.model.GoogleRoute;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.Version;
import hk.syratro.hktaxidriver.util.AppHelper;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity implements OnMapReadyCallback, Handler.Callback {

	protected Handler backgroundHandler;

	private RetainFragment mDataFragment;
	protected FragmentManager mFragmentManager;
	private Handler uiHandler;

	private OkHttpClient httpClient;
	private Gson gson;

	public int status;

	private PickNGoService mPickNGoService;

	private DataObject data;

	private GoogleRoute mRouteToPassenger;

	private GoogleApiClient client;

	private ServerResponse.ServerResponseErrorCallBack cbServerError;
	public void handleAddSurchargeError(Trip obj, String errorMsg) {
		uiHandler.postDelayed(new Runnable() {
			// Waits 7000 ms, then fetches the trip again so the screen follows the trip's current
			// status on the server rather than the failed surcharge attempt.
			@Override
			public void run() {
				getDriverTripTask(obj);
			}
		}, 7000);
	}

	/**
	 * Queues message code 8 on backgroundHandler. getTripGoogleRouteWorker runs the request, and
	 * msg.obj carries the trip id as a boxed Integer.
	 */
	public void getTripGoogleRouteTask(int tripId) {
		Message msg = Message.obtain();
		msg.what = 8;
		msg.obj = tripId;
		backgroundHandler.sendMessage(msg);
	}

	/**
	 * Fetches the trip's encoded polyline and draws it in blue. The route is drawn only while the
	 * picking or going screen is attached; otherwise the decoded route is discarded.
	 */
	private void getTripGoogleRouteWorker(Message msg) {
		try {
			int tripId = (Integer) msg.obj;
			String sendUrl = String.format("https://dispatch-server.example/trips/%d/route", tripId);
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<String>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				String routeString = serverRes.data;
				// A null route string means there is nothing to draw, and no error is reported.
				if (routeString != null) {
					List<LatLng> routeList = Utility.decodeGooglePolyline(routeString);
					PickingFragment pickingFrag = (PickingFragment) mFragmentManager
							.findFragmentByTag("PickingFragment");
					if (pickingFrag != null) {
						drawRoute(routeList, getResources().getColor(R.color.pngRouteBlue));
					}
					GoingFragment goingFrag = (GoingFragment) mFragmentManager
							.findFragmentByTag("GoingFragment");
					if (goingFrag != null) {
						drawRoute(routeList, getResources().getColor(R.color.pngRouteBlue));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 18 with the trip id. This route is the leg from the driver to the
	 * passenger.
	 */
	public void getTripGoogleRouteToPassengerTask(int tripId) {
		Message msg = Message.obtain();
		msg.what = 18;
		msg.obj = tripId;
		backgroundHandler.sendMessage(msg);
	}

	/**
	 * Unlike the trip route, this response is a full GoogleRoute object. It is drawn in red, and
	 * only on the picking screen.
	 */
	private void getTripGoogleRouteToPassengerWorker(Message msg) {
		try {
			int tripId = (Integer) msg.obj;
			String sendUrl = String.format("https://dispatch-server.example/trips/%d/route_to_passenger", tripId);
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<GoogleRoute> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<GoogleRoute>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				GoogleRoute route = serverRes.data;
				if (route.routeString != null) {
					List<LatLng> routeList = Utility.decodeGooglePolyline(route.routeString);
					PickingFragment pickingFrag = (PickingFragment) mFragmentManager
							.findFragmentByTag("PickingFragment");
					if (pickingFrag != null) {
						drawRoute(routeList, getResources().getColor(R.color.pngRouteRed));
					}
					// Kept after a successful decode so that later code can reuse the route to the
					// passenger without fetching it again.
					mRouteToPassenger = route;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 9. The Driver object is serialised whole as the request body.
	 */
	public void updateUserInfoTask(Driver me) {
		Message msg = Message.obtain();
		msg.what = 9;
		msg.obj = me;
		backgroundHandler.sendMessage(msg);
	}

	private void updateUserInfoWorker(Message msg) {
		try {
			Driver me = (Driver) msg.obj;
			String jsonStr = gson.toJson(me);
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(String.format("https://dispatch-server.example/drivers/%d/user_info", getData().me.id)).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			if (serverRes.noError(cbServerError)) {
				Toast.makeText(this, "成功更新.", Toast.LENGTH_SHORT)
					.show();
				// Only the email is copied back into the cached driver. Other edited fields stay
				// as they were until the data is next loaded.
				getData().me.email = me.email;
				this.goBackMainScreen();
			} else {
				Toast.makeText(this, serverRes.error, Toast.LENGTH_SHORT)
					.show();
			}
		} catch (IOException e) {
			showToast(getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 10. The rating sent is the trip's passengerRating.
	 */
	public void rateTripTask(CompletedTrip trip) {
		Message msg = Message.obtain();
		msg.what = 10;
		msg.obj = trip;
		backgroundHandler.sendMessage(msg);
	}

	private void rateTripWorker(Message msg) {
		try {
			CompletedTrip trip = (CompletedTrip) msg.obj;
			String sendUrl = String.format("https://dispatch-server.example/trips/%d/rate", trip.id);
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);
			json.put("rating", trip.passengerRating);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			// The result is only passed to the error callback. A successful rating changes nothing
			// locally.
			serverRes.noError(cbServerError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs the id and the animation flag into an int[] because a Message carries one object. For
	 * example, trip 42 sliding from the left becomes {42, 1}.
	 */
	public void getDriverTripTask(int tripId, boolean slideInFromLeft) {
		int[] msgData = new int[] {tripId, slideInFromLeft ? 1 : 0};
		Message msg = Message.obtain();
		msg.what = 14;
		msg.obj = msgData;
		backgroundHandler.sendMessage(msg);
	}

	public void getDriverTripTask(int tripId) {
		getDriverTripTask(tripId, false);
	}

	public void getDriverTripTask(Trip trip) {
		getDriverTripTask(trip.id);
	}

	/**
	 * Posts the trip id to the driver's trip endpoint. This uses the driver id and token from
	 * mDataFragment, not from getData().
	 */
	private void getDriverTripWorker(Message msg) {
		try {
			int[] msgData = (int[]) msg.obj;
			int tripId = msgData[0];
			boolean slideInFromLeft = msgData[1] == 1;
			String sendUrl = String.format("https://dispatch-server.example/drivers/%d/trip", mDataFragment.getData().me.id);
			JSONObject json = new JSONObject();
			json.put("trip_id", tripId);
			json.put("access_token", mDataFragment.getData().me.accessToken);
			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
				.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<CompletedTrip> serverRes = gson.fromJson(resStr,
				new TypeToken<ServerResponse<CompletedTrip>>() {}.getType());
			if (serverRes.noError(cbServerError)) {
				CompletedTrip newTrip = serverRes.data;
				handleTrip(newTrip, slideInFromLeft);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for trips that need no slide-in-from-left animation.
	 */
	private void handleTrip(CompletedTrip trip) {
		handleTrip(trip, false);
	}

	/**
	 * Maps a trip status to the screen to show. While a WebConversationMessageFragment is
	 * attached, the whole update is ignored.
	 */
	private void handleTrip(CompletedTrip trip, boolean slideInFromLeft) {
		WebConversationMessageFragment convMsgFrag = (WebConversationMessageFragment) mFragmentManager
				.findFragmentByTag("WebConversationMessageFragment");
		if (convMsgFrag != null) {
			return;
		} else {
			// Statuses 0, 11 and 12 are cancellations. 12 means an administrator cancelled, 11 a
			// general cancellation, and 0 a passenger cancellation.
			if (trip.status == 0
					|| trip.status == 11
					|| trip.status == 12) {
				String cancelledMessage;
				switch (trip.status) {
					case 12:
						cancelledMessage = "管理員取消了行程.";
						break;
					case 11:
						cancelledMessage = "你的行程已被取消.";
						break;
					default:
						cancelledMessage = "乘客取消了行程.";
						break;
				}
				// Reacts only if the cancelled trip is the one currently in progress. Clearing
				// goingTripid and stopping auto-arrival happens before any dialog is shown.
				if (getData().me.goingTripid == trip.id) {
					getData().me.goingTripid = 0;
					mPickNGoService.stopTripArrive();
					WebConversationMessageFragment webConsrsationMessageFrag = (WebConversationMessageFragment) mFragmentManager
							.findFragmentByTag("WebConversationMessageFragment");
					if (webConsrsationMessageFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
					// Each trip screen that is attached gets its own dialog that cannot be
					// dismissed. OK always returns to the main screen.
					TakenFragment takenFrag = (TakenFragment) mFragmentManager
							.findFragmentByTag("TakenFragment");
					if (takenFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
					PickingFragment pickingFrag = (PickingFragment) mFragmentManager
							.findFragmentByTag("PickingFragment");
					if (pickingFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
					GoingFragment goingFrag = (GoingFragment) mFragmentManager
							.findFragmentByTag("GoingFragment");
					if (goingFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
				}
			}
		}
		// These statuses are handled on their own, so a cancelled trip falls through here with no
		// fragment selected.
		BaseFragment fragment = null;
		switch (trip.status) {
			case 2:
				fragment = new TakenFragment(trip);
				break;
			// Statuses 3 (picking) and 4 (going) mark this trip as the one in progress. They also
			// start auto-arrival when the service is bound.
			case 3:
				fragment = new PickingFragment(trip);
				getData().me.goingTripid = trip.id;
				if (mPickNGoService != null) {
					mPickNGoService.autoTripArrive(trip, this);
				}
				break;
			case 4:
				fragment = new GoingFragment(trip);
				getData().me.goingTripid = trip.id;
				if (mPickNGoService != null) {
					mPickNGoService.autoTripArrive(trip, this);
				}
				break;
			// In status 5 the pay status decides the outcome. Pay statuses 0 and 1 normally open
			// the surcharge screen, and 2 and 3 always do.
			case 5:
				getData().me.goingTripid = trip.id;
				if (trip.tripPayStatusId == 1
						|| trip.tripPayStatusId == 0) {
					fragment = new SurchargeFragment(trip);
					if (mPickNGoService != null) {
						mPickNGoService.autoTripArrive(trip, this);
					}
					// Without receipt or electronic payment the surcharge is submitted as zero right away
					if (!trip.receiptRequired && !trip.payByOctopus && !trip.payByOePay && !PaymentMethod.isEPayment(trip.paidCardId)) {
						trip.surcharge = 0;
						this.addSurchargeTask(trip);
						fragment = null;
					}
				}
				if (trip.tripPayStatusId == 2) {
					fragment = new SurchargeFragment(trip);
				}
				if (trip.tripPayStatusId == 3) {
					fragment = new SurchargeFragment(trip);
				}

				break;
			case 6:
				// The agent screen is used only when both the agent plate and the phone are
				// present. Otherwise the payment screen is shown.
				if (trip.agentCarPlateNumber != null && trip.agentPhone != null) {
					fragment = new AgentFragment(trip);
				} else {
					fragment = new PaymentFragment(trip);
				}
				// Status 6 ends the in-progress marker, but only if it points at this trip.
				if (getData().me.goingTripid == trip.id) getData().me.goingTripid = 0;
				if (mPickNGoService != null) {
					mPickNGoService.autoTripArrive(trip, this);
				}
				break;
		}
		// With an empty back stack, the new screen is not shown.
		if (fragment != null && (mFragmentManager.getBackStackEntryCount() <= 0)) {
			return;
		}
		if(fragment != null) this.replaceContainerFragmentFromBottom(fragment, slideInFromLeft);
	}

	/**
	 * Queues message code 17. The cancellation reason comes from cancelledDescription.
	 */
	public void cancelOrderTask(CancelledTrip trip) {
		Message msg = Message.obtain();
		msg.what = 17;
		msg.obj = trip;
		backgroundHandler.sendMessage(msg);
	}

	private void cancelOrderWorker(Message msg) {
		try {
			CancelledTrip trip = (CancelledTrip) msg.obj;
			String sendUrl = String.format("https://dispatch-server.example/trips/%d/driver_cancel", trip.id);
			JSONObject json = new JSONObject();
			json.put("access_token", getData().me.accessToken);
			json.put("cancelling_reason", trip.cancelledDescription);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			if (serverRes.noError(cbServerError)) {
				if (getData().me.goingTripid == trip.id) getData().me.goingTripid = 0;
				goBackMainScreen();
			} else {
				// Only the "Less than 3 hours." error text gets a dialog, and it must match
				// exactly. Other errors go only to the error callback.
				switch (serverRes.error) {
					case "Less than 3 hours.":
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("不能取消")
							.setMessage("你不能取消 3 小時內出發的乘客預訂訂單。")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("是", null)
							.show();
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 19. true posts to /sessions/active and false to /sessions/inactive.
	 */
	private void changeActivityTask(Boolean enableActivity) {
		Message msg = Message.obtain();
		msg.what = 19;
		msg.obj = enableActivity;
		backgroundHandler.sendMessage(msg);
	}

	private void changeActivityWorker(Message msg) {
		try {
			Boolean enableActivity = (Boolean) msg.obj;
			String sendUrl = "https://dispatch-server.example/sessions";
			if (enableActivity) {
				sendUrl = sendUrl + "/active";
			} else {
				sendUrl = sendUrl + "/inactive";
			}
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			// The response content is not read, but the body is closed so the connection is
			// released.
			response.body().close();
			// Becoming active also runs the version check, synchronously within the same worker.
			if (enableActivity) {
				checkVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking call. It is reached only from changeActivityWorker, not queued on its own.
	 */
	private void checkVersion() {
		try {
			String sendUrl = "https://dispatch-server.example/versions";
			Request request = new Request.Builder()
					.url(sendUrl).get().build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<Version[]> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<Version[]>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				Version[] versions = serverRes.data;
				for (int i = 0; i < versions.length; i++) {
					// Restart the app when this build is below the minimum driver version
					if (versions[i].appType.equals("Driver") && versions[i].minimumCode > AppHelper.getVersionCode(this)) {
						// Relaunches this app's launch intent after 100 ms with
						// FLAG_ACTIVITY_CLEAR_TOP, then finishes this activity.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent mStartActivity = getBaseContext().getPackageManager()
										.getLaunchIntentForPackage(getBaseContext().getPackageName());
								mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mStartActivity);
								finish();
							}
						}, 100);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 20 to report that the driver has arrived at the pickup point.
	 */
	public void driverArriveTask(TakenTrip trip) {
		Message msg = Message.obtain();
		msg.what = 20;
		msg.obj = trip;
		backgroundHandler.sendMessage(msg);
	}

	private void driverArriveWorker(Message msg) {
		try {
			TakenTrip trip = (TakenTrip) msg.obj;
			String sendUrl = String.format("https://dispatch-server.example/trips/%d/driver_arrive", trip.id);
			JSONObject json = new JSONObject();
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			if (serverRes.noError(cbServerError)) {
				// Fragment lookup and button changes are posted through pngRunOnUiThread.
				this.pngRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						PickingFragment pickingFrag = (PickingFragment) mFragmentManager
								.findFragmentByTag("PickingFragment");
						if (pickingFrag != null) {
							// Disabling the pick button keeps the arrival from being sent again
							// from the same screen.
							pickingFrag.disablePickButton();
							Toast.makeText(MainActivity.this, getResources().getString(R.string.inform_arrive), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			} else {
				Toast.makeText(this, serverRes.error, Toast.LENGTH_SHORT)
					.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows loading before queuing message code 53. The worker clears loading on every path,
	 * whether it succeeds or fails.
	 */
	public void getCallCentresTask() {
		setLoading(true);
		Message msg = Message.obtain();
		msg.what = 53;
		backgroundHandler.sendMessage(msg);
	}

	private void getCallCentresWorker() {
		try {
			String sendUrl = "https://dispatch-server.example/call_centres/get_list";
			Request request = new Request.Builder()
					.url(sendUrl).get().build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<CallCentre[]> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<CallCentre[]>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				// Replaces the cached list of call centre options with a mutable copy of the
				// server array.
				getData().centreOptions = new LinkedList<>(Arrays.asList(serverRes.data));

				// If no vehicle registration screen is attached, the options are only cached for
				// later use.
				final RegisterVehicleFragment fragment = (RegisterVehicleFragment) mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
				if (fragment != null) {
					pngRunOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.updateCentreOptions();
							setLoading(false);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and exceptions, so the loading state never stays on.
		setLoading(false);
	}

	/**
	 * Builds the App Indexing view action for the main page.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Main Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	/**
	 * connect/start, registerReceiver and the TTS replay timer are undone in onStop, in matching
	 * pairs.
	 */
	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
		// Receives broadcasts whose action equals the package name reported by AppHelper.
		IntentFilter filters = new IntentFilter(AppHelper.getPackageName(MainActivity.this));
		registerReceiver(receiver, filters);
		startTTSReplayTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mPickNGoService != null) {
			// Switches the bound service to position-update interval 2 while the activity is not
			// visible.
			mPickNGoService.setPositionUpdateInterval(2);
		}

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
		// Must stay paired with the registerReceiver in onStart.
		unregisterReceiver(receiver);
		stopTTSReplayTimer();
	}

	/**
	 * Shows loading, then queues message code 11.
	 */
	public void getVehiclesTask() {
		setLoading(true);
		Message msg = Message.obtain();
		msg.what = 11;
		backgroundHandler.sendMessage(msg);
	}
}
