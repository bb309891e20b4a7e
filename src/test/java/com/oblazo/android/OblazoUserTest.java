/*
 * Robolectric tests of a logged-in user's inbox, customer and live-activity calls, made through
 * the facade against a stub server. setUp starts the server, switches to the runnable executor so
 * callbacks have fired when a call returns, initialises and logs in. It keeps the stored external
 * id, which the server uses as the key for messages and customers. Every callback appends its
 * outcome to results, and last() reads the newest entry, so each assertion reads what the call
 * just made delivered. A cast on last() throws ClassCastException if an error model arrived
 * instead of the expected type.
 */
package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.callbacks.CustomerFieldCallback;
import com.oblazo.android.customer.models.Customer;
import com.oblazo.android.customer.models.CustomerField;
import com.oblazo.android.inbox.Inbox;
import com.oblazo.android.inbox.callbacks.InboxAuthenticationCallback;
import com.oblazo.android.inbox.callbacks.InboxBaseCallback;
import com.oblazo.android.inbox.callbacks.InboxCallback;
import com.oblazo.android.inbox.callbacks.InboxCountersCallback;
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback;
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback;
import com.oblazo.android.inbox.models.InboxCounters;
import com.oblazo.android.inbox.models.InboxNotification;
import com.oblazo.android.inbox.models.InboxStatus;
import com.oblazo.android.liveactivity.OblazoLA;
import com.oblazo.android.liveactivity.callbacks.LACallback;
import com.oblazo.android.liveactivity.callbacks.LADeviceCallback;
import com.oblazo.android.liveactivity.models.LADevice;
import com.oblazo.android.liveactivity.models.LiveActivity;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.OblazoPush;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.OblazoServer;

/** Inbox, customer and live-activity jobs of a logged-in user, from the facade Oblazo, against OblazoServer. */
@RunWith(RobolectricTestRunner.class)
public class OblazoUserTest {

    Context context;
    /**
     * The external id the login stored, read once here. Tests use it as the key for server
     * look-ups and compare it with returned ids.
     */
    String externalId;
    /**
     * Holds outcomes of mixed types: successes, error models, messages or error ids, in call
     * order.
     */
    final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        OblazoServer.start();
        context = RuntimeEnvironment.getApplication();
        // calls answer before they return
        OblazoPush.setExecutorType(context, ExecutorType.EXECUTOR_RUNNABLE);
        Oblazo.init(context, new Configuration.Builder("test-app-key", "sender-id").build());
        Oblazo.logIn(context, "user-42", null);
        externalId = CorePreferenceUtils.getExternalId(context);
    }

    /**
     * Each factory builds a new callback that also records failures, so last() shows an error
     * instead of a stale earlier result.
     */
    InboxCallback inboxCallback() {
        return new InboxCallback(context) {
            @Override public void onSuccess(Inbox inbox) { results.add(inbox); }
            @Override public void onFail(ErrorModel errorModel) { results.add(errorModel); }
        };
    }

    InboxNotificationsCallback notificationCallback() {
        return new InboxNotificationsCallback(context) {
            @Override public void onSuccess(InboxNotification notification) { results.add(notification); }
            @Override public void onFail(ErrorModel errorModel) { results.add(errorModel); }
        };
    }

    CustomerCallback customerCallback() {
        return new CustomerCallback(context) {
            @Override public void onSuccess(Customer customer) { results.add(customer); }
            @Override public void onError(ErrorModel model) { results.add(model); }
        };
    }

    /**
     * Throws IndexOutOfBoundsException if no callback has fired yet.
     */
    Object last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void inboxAuthPagesCountersAndStatus() throws Exception {
        Inbox.generateAuthToken(context, new InboxAuthenticationCallback(context) {
            @Override public void onSuccess(String token) { results.add(token); }
            @Override public void onFail(ErrorModel errorModel) { results.add(errorModel); }
        });
        // The token is expected to be 36 characters long.
        assertEquals(36, ((String) last()).length());

        // Two notifications come back while getCount reports five in total, and the first is the
        // one with sending id 5001.
        Oblazo.getInbox(context, 0, 2, null, null, null, inboxCallback());
        Inbox inbox = (Inbox) last();
        assertEquals(5, inbox.getCount());
        assertEquals(Arrays.asList(5001, 5002), Arrays.asList(inbox.getNotifications().get(0).getSendingId(), inbox.getNotifications().get(1).getSendingId()));
        assertEquals("Winter sale", inbox.getNotifications().get(0).getMessage().getTitle());

        // The next page is merged into the same Inbox: notifications go from 2 to 4 and the page
        // index from 0 to 1.
        inbox.getNextPage(context, new InboxNextPageCallback(context) {
            @Override public void onSuccess(Inbox merged, ArrayList<InboxNotification> page) { results.add(page); }
            @Override public void onError(Integer errorId, String errorMessage, String descriptionMessage) { results.add(errorMessage); }
        });
        assertEquals(4, inbox.getNotifications().size());
        assertEquals(1, inbox.getPage());

        inbox.getInfoFromNotification(context, 5003, notificationCallback());
        assertEquals("New shop", ((InboxNotification) last()).getMessage().getTitle());
        // the inbox was opened after these were sent
        assertTrue(((InboxNotification) last()).getRead());

        // The server stores the status in lower case, as "click".
        inbox.modifyStatusFromNotification(context, 5001, InboxStatus.CLICK, notificationCallback());
        assertEquals("click", OblazoServer.message(externalId, 5001).getString("status"));
        // Both ids are sent, but the existing comment below explains why only one changes.
        inbox.massiveEditNotifications(context, new ArrayList<>(Arrays.asList(5001, 5002)), InboxStatus.DELETED, new InboxBaseCallback(context) {
            @Override public void onSuccess() { results.add("edited"); }
            @Override public void onError(Integer errorId, String errorMessage, String descriptionMessage) { results.add(errorMessage); }
        });
        assertEquals("edited", last());
        // only a clicked message is deleted by default
        assertEquals("deleted", OblazoServer.message(externalId, 5001).getString("status"));
        // The notification that was never clicked keeps its "sent" status.
        assertEquals("sent", OblazoServer.message(externalId, 5002).getString("status"));

        Oblazo.getMessagesCount(context, new InboxCountersCallback(context) {
            @Override public void onSuccess(InboxCounters counters) { results.add(counters); }
            @Override public void onFail(ErrorModel errorModel) { results.add(errorModel); }
        });
        // After one of five messages was deleted, the counters read 4 sent and 1 deleted.
        InboxCounters counters = (InboxCounters) last();
        assertEquals(4, counters.getSent());
        assertEquals(1, counters.getDeleted());
    }

    @Test
    public void inboxNeedsALoggedInUser() {
        Oblazo.logOut(context, null);
        Oblazo.getInbox(context, new InboxCallback(context) {
            @Override public void onSuccess(Inbox inbox) { results.add(inbox); }
            @Override public void onError(int errorId, String errorMessage, String descriptionMessage) { results.add(errorId); }
        });
        // The only entry is error id 3003, so no success callback fired.
        assertEquals(Arrays.asList(3003), results);
    }

    @Test
    public void customerLinkFieldsEventAndUnlink() throws Exception {
        // Linking returns a customer whose id is the stored external id. The server maps the push
        // channel to this device's id.
        Oblazo.link(context, "user-42", Channel.PUSH, customerCallback());
        assertEquals(externalId, ((Customer) last()).getCustomerId());
        assertEquals(CorePreferenceUtils.getDeviceId(context), OblazoServer.customer(externalId).getJSONObject("channels").getString("push"));

        Oblazo.getCustomer(context, customerCallback());
        // getId is the server's own customer id, a field separate from the external id.
        assertEquals(OblazoServer.customer(externalId).getString("id"), ((Customer) last()).getId());

        // Sets city and age, then deletes age. Asking for both afterwards returns only city.
        Oblazo.assignOrUpdateValueToCustomerFields(context, new JSONObject("{\"city\": \"Madrid\", \"age\": \"40\"}"), customerCallback());
        Oblazo.deleteValuesFromCustomerFields(context, new ArrayList<>(Arrays.asList("age")), customerCallback());
        Oblazo.getCustomerInformation(context, new ArrayList<>(Arrays.asList("city", "age")), new CustomerFieldCallback(context) {
            @Override public void onSuccess(ArrayList<CustomerField> fields) { results.add(fields); }
            @Override public void onError(ErrorModel model) { results.add(model); }
        });
        @SuppressWarnings("unchecked") ArrayList<CustomerField> fields = (ArrayList<CustomerField>) last();
        assertEquals(1, fields.size());
        assertEquals("city", fields.get(0).getCustomerFieldKey());

        Oblazo.sendCustomerCustomEvent(context, "newsletter", new JSONObject("{\"topic\": \"books\"}"), customerCallback());
        // The custom event is picked out by its externalCode, so events from other customers are
        // ignored.
        JSONObject event = OblazoServer.events("/v2/customer/event/custom").stream()
                .filter(e -> externalId.equals(e.optString("externalCode"))).findFirst().get();
        assertEquals("newsletter", event.getString("eventType"));

        // After unlinking, the stored external id is the string "null", not a null value as after
        // logOut.
        Oblazo.unlink(context, Channel.PUSH, customerCallback());
        assertTrue(last() instanceof Customer);
        assertFalse(OblazoServer.customer(externalId).getJSONObject("channels").has("push"));
        assertEquals("null", CorePreferenceUtils.getExternalId(context));
    }

    @Test
    public void liveActivitiesListAndLogInOut() {
        Oblazo.getListLiveActivities(context, new LACallback() {
            @Override public void onSuccess(ArrayList<LiveActivity> liveActivities) { results.add(liveActivities); }
            @Override public void onError(Integer errorId, String errorMessage, String descriptionMessage) { results.add(errorMessage); }
        });
        @SuppressWarnings("unchecked") ArrayList<LiveActivity> activities = (ArrayList<LiveActivity>) last();
        assertEquals(2, activities.size());
        assertEquals("order-tracking", activities.get(0).getLiveActivityExternalId());
        assertNotNull(CorePreferenceUtils.getLADeviceId(context));

        LADeviceCallback callback = new LADeviceCallback(context) {
            @Override public void onSuccess(LADevice device) { results.add(device); }
            @Override public void onError(Integer errorId, String errorMessage, String descriptionMessage) { results.add(errorMessage); }
        };
        // The live-activity login stores a 64-character external id, and the returned device's
        // external code equals it. Its logout clears the id to null.
        OblazoLA.login(context, "fan-7", callback);
        assertEquals(64, CorePreferenceUtils.getExternalId(context).length());
        assertEquals(CorePreferenceUtils.getExternalId(context), ((LADevice) last()).getExternalCode());
        OblazoLA.logOut(context, callback);
        assertNull(CorePreferenceUtils.getExternalId(context));
    }
}
