package lannetra.assistant.chenger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric as a device: Retrofit reads java.vm.name once to post its callbacks to the main
 * looper, so it is set before any sandbox loads Retrofit.
 */
public class DeviceRunner extends RobolectricTestRunner {

    static {
        // A static block runs once, as this runner class loads, ahead of every sandbox.
        System.setProperty("java.vm.name", "Dalvik");
    }

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Glide outlives a test in its sandbox, and a load whose result was posted to that test's main
     * looper never ends: a later load of the same image would join it. Each test forgets Glide.
     */
    static void forgetGlide() throws ReflectiveOperationException {
        // setAccessible lets the call through whatever the method's access; invoke(null) because
        // it is static.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Runs the main looper while network, Glide and AsyncTask threads work, for 5 s at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s limit; the check follows each idle, so a condition
        // already true returns without sleeping.
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
