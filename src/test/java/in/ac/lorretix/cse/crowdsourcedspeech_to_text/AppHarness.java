package in.ac.lorretix.cse.crowdsourcedspeech_to_text;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.LoginUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.RepoCallback;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.SignupUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;

import stubserver.SpeechServer;

/**
 * Shared by the app's tests: points the app at the server replacement, signs users up and in
 * through the app's own use cases, waits for background work while running the main looper, and
 * drops the statics that Robolectric would otherwise carry from one test's application to the
 * next.
 */
public abstract class AppHarness {
    private static final AtomicInteger users = new AtomicInteger();

    static {
        System.setProperty("speechtotext.base_url", SpeechServer.startShared());
    }

    @After
    public void releaseApplication() throws Exception {
        // The job queue refuses to be stopped from the main thread.
        Thread stop = new Thread(SpeechtotextApplication.getInstance().getJobManager()::destroy);
        stop.start();
        stop.join(10000);
        setStatic(DbHelper.class, "sInstance");
        setStatic(EventBus.class, "defaultInstance");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer of a use case: [response, server error]. */
    public static String[] call(java.util.function.Consumer<RepoCallback> request) {
        String[] answer = new String[2];
        request.accept(new RepoCallback() {
            @Override
            public void onResponse(String arg) {
                answer[0] = arg;
            }

            @Override
            public void onServerError(String errorMsg) {
                answer[1] = String.valueOf(errorMsg);
            }
        });
        waitFor(() -> answer[0] != null || answer[1] != null);
        return answer;
    }

    public static Map<String, String> signupFields(String username, String password) {
        Map<String, String> fields = new HashMap<>();
        fields.put("first_name", "Asha");
        fields.put("last_name", "Rao");
        fields.put("username", username);
        fields.put("email", username + "@example.org");
        fields.put("password", password);
        fields.put("confirm_password", password);
        return fields;
    }

    /** A new user, signed up on the server and signed in as the login screen does. */
    public static String signIn() {
        String username = "user" + users.incrementAndGet() + "_" + System.nanoTime();
        call(callback -> new SignupUseCase().verifySignup(
                new CustomRequest(1002, signupFields(username, "secret")), callback));
        Map<String, String> login = new HashMap<>();
        login.put("username", username);
        login.put("password", "secret");
        String[] answer = call(callback -> new LoginUseCase(SpeechtotextApplication.getInstance())
                .verifyLogin(new CustomRequest(1001, login), callback));
        if (answer[0] == null) {
            fail("login failed: " + answer[1]);
        }
        return username;
    }
}
