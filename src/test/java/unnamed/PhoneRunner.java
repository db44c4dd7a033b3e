package unnamed;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class as the phone runs the game: the game's classes and the test are loaded by
 * MicroEmulator's MIDlet class loader, which, as on a phone, finds the MIDlet's resources for
 * every class (the data files are read through "".getClass()). One loader serves all tests.
 */
public class PhoneRunner extends BlockJUnit4ClassRunner {
    private static MIDletClassLoader loader = null;

    public PhoneRunner(Class<?> test) throws Exception {
        super(load(test));
    }

    private static synchronized Class<?> load(Class<?> test) throws Exception {
        if (loader == null) {
            // Only the game's and the tests' own classes are the MIDlet's; the rest is the phone's.
            loader = new MIDletClassLoader(PhoneRunner.class.getClassLoader()) {
                public boolean classLoadByParent(String name) {
                    return !name.startsWith("unnamed.") && !name.startsWith("controller.")
                            || name.equals(PhoneRunner.class.getName());
                }
            };
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.setDelegationType("strict");
            loader.configure(config, false);
            loader.addClassURL("controller.GameMIDlet");
            loader.addClassURL(test.getName());
            MIDletResourceLoader.classLoader = loader;
        }
        return loader.loadClass(test.getName());
    }
}
