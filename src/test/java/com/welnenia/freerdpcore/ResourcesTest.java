/*
 * Checks, under Robolectric, that the generated R tables agree with the resources they index.
 * Every field must resolve to an entry of matching type and name, value arrays must match label
 * arrays, every id must appear in a layout or menu, settings screens must give each preference a
 * key and title, and keyboard layouts together must carry exactly the keycodes declared as integer
 * resources. The tests walk R's nested classes by reflection, so any new resource falls under
 * these checks.
 */
package com.welnenia.freerdpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly set-up
     * activity and Resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Resources res = activity.getResources();

    @Test
    public void everyNameInRResolvesToItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // Fields in styleable are int arrays and array indices, not resource ids, so they are
            // checked separately below.
            if (type == R.styleable.class) continue;
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                // Entry names may contain dots, which become underscores in R field names; the
                // replace lets "a.b" match field a_b.
                assertEquals(f.getName(), res.getResourceEntryName(id).replace('.', '_'));
                if (type == R.drawable.class) assertNotNull(f.getName(), res.getDrawable(id, null));
                if (f.getName().endsWith("_values_array")) {
                    // A field such as foo_values_array needs a sibling foo_array; if it is absent,
                    // getField throws and the test fails.
                    int labels = R.array.class.getField(f.getName().replace("_values", "")).getInt(null);
                    assertEquals(f.getName(), res.getStringArray(id).length, res.getStringArray(labels).length);
                }
            }
        }
        for (Field f : R.styleable.class.getFields()) {
            if (f.getType() == int.class) {
                // Each int field is taken as an index into the IntEditTextPreference attribute
                // array, and its name must be that prefix plus the attribute's entry name.
                int attr = R.styleable.IntEditTextPreference[f.getInt(null)];
                assertEquals("IntEditTextPreference_" + res.getResourceEntryName(attr), f.getName());
            }
        }
    }

    @Test
    public void everyIdIsInALayoutOrMenu() throws Exception {
        List<View> layouts = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) layouts.add(activity.getLayoutInflater().inflate(f.getInt(null), null));
        List<Menu> menus = new ArrayList<>();
        for (Field f : R.menu.class.getFields()) {
            PopupMenu popup = new PopupMenu(activity, new View(activity));
            popup.inflate(f.getInt(null));
            menus.add(popup.getMenu());
            for (int i = 0; i < popup.getMenu().size(); i++) assertTrue(popup.getMenu().getItem(i).getTitle().length() > 0);
        }
        for (Field f : R.id.class.getFields()) {
            int id = f.getInt(null);
            boolean found = false;
            // The results are ORed across every inflated layout and menu, so an id passes if any
            // one of them contains it.
            for (View v : layouts) found |= v.findViewById(id) != null;
            for (Menu m : menus) found |= m.findItem(id) != null;
            assertTrue(f.getName(), found);
        }
    }

    @Test
    public void settingsScreensHaveKeysAndTitles() throws Exception {
        for (Field f : R.xml.class.getFields()) {
            if (f.getName().endsWith("_keyboard")) continue;
            PreferenceGroup screen = new PreferenceManager(activity, 0).inflateFromResource(activity, f.getInt(null), null);
            assertTrue(f.getName(), screen.getPreferenceCount() > 0);
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                // This cast fails if a screen holds a top-level preference that is not a group.
                PreferenceGroup category = (PreferenceGroup) screen.getPreference(i);
                for (int j = 0; j < category.getPreferenceCount(); j++) {
                    Preference p = category.getPreference(j);
                    assertTrue(f.getName(), p.hasKey() && p.getTitle().length() > 0);
                }
            }
        }
    }

    @Test
    public void keyboardKeysCarryEveryKeycode() throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (Field f : R.xml.class.getFields()) {
            if (!f.getName().endsWith("_keyboard")) continue;
            for (Keyboard.Key key : new Keyboard(activity, f.getInt(null)).getKeys()) {
                assertTrue(key.label != null || key.icon != null);
                // Only the first code of each key is collected.
                codes.add(key.codes[0]);
            }
        }
        List<Integer> keycodes = new ArrayList<>();
        for (Field f : R.integer.class.getFields()) keycodes.add(res.getInteger(f.getInt(null)));
        // Sorting makes the comparison ignore order, but counts still matter: a code on two keys
        // needs two equal integer resources.
        codes.sort(null);
        keycodes.sort(null);
        assertEquals(keycodes, codes);
    }
}
