package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game JAR in MicroEmulator's headless phone, as the README's start command does in
 * its window, and reaches into the running game. The game's classes live in the MIDlet's class
 * loader, so they are reached by name.
 */
final class Phone {
    /**
     * The same codes as the first entries of the key table in GameRulesTest.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2;
    /** On the MIDlet's class path, for files a test writes. */
    static final File FILES = new File("target/phone-files");
    /**
     * Shared by every phone. The game's threads write to it while tests read it, so it is used
     * only under its own lock.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    final Object midlet, canvas, game;

    private Phone(Object midlet) throws Exception {
        this.midlet = midlet;
        canvas = get(midlet, "canvas");
        game = get(canvas, "game");
    }

    /** A phone whose record store is empty, started and waiting at the start question. */
    static Phone start() throws Exception {
        Phone phone = boot(false);
        // Blocks for up to 20 seconds until the game reaches state 4.
        phone.await(() -> phone.state() == 4);
        return phone;
    }

    /** Starts the game, with the record store emptied first or kept. */
    static Phone boot(boolean keepRecords) throws Exception {
        if (!keepRecords) {
            // Emptying this folder removes the stored records, so the game starts as on a first
            // run.
            deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        }
        FILES.mkdirs();
        // Installed once only: wrapping a Tee again would record every line twice.
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
        // FILES is on the MIDlet's class path, so a file written there loads as a resource such as
        // "/right.lng". The gameJar property must name the game JAR.
        Headless.main(new String[] { "--appclassloader", "relaxed", "--appclasspath", FILES.getPath(), "--rms", "file",
                System.getProperty("gameJar") });
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Moves the cursor of the menu on screen to the item and selects it. */
    void choose(int item) throws Exception {
        // selectedIndices is indexed by screen id. The loop ends only when the cursor reaches
        // item, so item must be on the current screen.
        while (((int[]) get(game, "menuScreen.selectedIndices"))[screen()] != item) {
            press(DOWN);
        }
        press(FIRE);
        // One frame lets the selection take effect.
        step(1);
    }

    /** Stops the loop thread, so that the test moves the game on frame by frame. */
    Phone freeze() throws Exception {
        call(callStatic("unnamed.GameLoop", "getUpdateGate"), "block");
        // Gives the loop thread time to reach the blocked gate, so that after this only the test's
        // frames move the game.
        Thread.sleep(300);
        return this;
    }

    void step(int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            // Each frame passes 50 ms, so 20 frames make one second.
            call(canvas, "update", 50L);
        }
    }

    /** Presses and releases a key, one frame each. */
    void press(int key) throws Exception {
        hold(key, 1);
    }

    void hold(int key, int frames) throws Exception {
        call(canvas, "keyPressed", key);
        step(frames);
        call(canvas, "keyReleased", key);
        // The frame after the release means hold(key, n) moves the game n + 1 frames.
        step(1);
    }

    void await(BooleanSupplier condition) throws Exception {
        // Polled every 20 ms for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in time");
            }
            Thread.sleep(20);
        }
    }

    /** Types into the number form on the display and answers it with OK or cancel. */
    void answerForm(String number, boolean ok) throws Exception {
        await(() -> current() != canvas);
        Displayable form = current();
        call(get(form, "textField"), "setString", number);
        call(form, "commandAction", get(form, ok ? "okCommand" : "cancelCommand"), form);
        // Frozen again before stepping, so the frames after the answer come only from here.
        freeze();
        step(2);
    }

    Displayable current() {
        return Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).getCurrent();
    }

    int state() {
        return (Integer) get(game, "state");
    }

    int screen() {
        return (Integer) get(game, "menuScreen.screenId");
    }

    Object world() {
        return get(game, "gameWorld");
    }

    /** The lines of text on the menu screen. */
    String text() {
        StringBuilder text = new StringBuilder();
        java.util.Vector items = (java.util.Vector) get(game, "menuScreen.items");
        for (Object item : items) {
            if (!item.getClass().getName().equals("unnamed.TextItem")) {
                continue;
            }
            String[] lines = (String[]) get(item, "lines");
            for (int i = 0; lines != null && i < lines.length; i++) {
                text.append(lines[i]).append('\n');
            }
        }
        return text.toString();
    }

    String string(int i) {
        return ((String[]) getStatic("unnamed.Strings", "strings"))[i];
    }

    /** The lines "SMS to N: TEXT" that the SMS radio printed since the last call. */
    static String sms() {
        synchronized (printed) {
            StringBuilder sent = new StringBuilder();
            // Reads and resets under the same lock as Tee writes, so each call returns only what
            // was printed since the last one and loses no line.
            for (String line : printed.toString().split("\n")) {
                if (line.startsWith("SMS to ")) {
                    sent.append(line).append('\n');
                }
            }
            printed.reset();
            return sent.toString();
        }
    }

    Class<?> type(String name) {
        try {
            // The MIDlet's loader must be used: the same name loaded elsewhere would be a
            // different class.
            return ((ClassLoader) midlet.getClass().getClassLoader()).loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Object getStatic(String className, String name) {
        return value(null, type(className), name);
    }

    void setStatic(String className, String name, Object value) throws Exception {
        field(type(className), name).set(null, value);
    }

    Object callStatic(String className, String name, Object... args) throws Exception {
        return invoke(null, type(className), name, args);
    }

    /** A field, or a path of fields such as "menuScreen.screenId". */
    static Object get(Object target, String path) {
        for (String name : path.split("\\.")) {
            // Each step looks in the runtime class of the previous value, so a null in the middle
            // of the path ends in a NullPointerException.
            target = value(target, target.getClass(), name);
        }
        return target;
    }

    static int getInt(Object target, String path) {
        return (Integer) get(target, path);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        return invoke(target, target.getClass(), name, args);
    }

    private static Object value(Object target, Class<?> type, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        // Superclasses are searched too, and the first field with the name wins, starting from the
        // class itself.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }

    private static Object invoke(Object target, Class<?> type, String name, Object[] args) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only. With overloads of the same count, the
                // first one found is used.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // The cause is rethrown as it is, so assertion errors and the game's own
                        // exceptions, such as the IOException the strings test expects, reach the
                        // caller unwrapped.
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + type);
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing folder, which ends the recursion. A
        // failed delete is ignored.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /** Keeps what is printed, and prints it too. */
    private static final class Tee extends PrintStream {
        Tee(PrintStream out) {
            // Autoflush, so printed lines show at once.
            super(out, true);
        }

        public void write(byte[] b, int off, int len) {
            super.write(b, off, len);
            synchronized (printed) {
                printed.write(b, off, len);
            }
        }
    }
}
