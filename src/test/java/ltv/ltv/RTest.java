/*
 * Checks under Robolectric that the generated resource constants and the resources behind them
 * agree. Each constant must map back to its own type and name, drawables must load, layouts must
 * inflate and between them hold every id, and rotations must turn about their pivots. Themes must
 * set or clear the fullscreen flag, and the settings XML must inflate. Tests read R's nested
 * classes by reflection, so new resources are covered without edits, and each helper builds a
 * fresh animation or activity.
 */
package ltv.ltv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        Resources res = context.getResources();
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                // R fields are static ints, so getInt(null) reads them; the nested class name,
                // such as drawable, must equal the resource type name.
                int id = f.getInt(null);
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                // Resource names may hold dots that R turns into underscores, so a style named
                // Theme.Splash is matched against the field Theme_Splash.
                assertEquals(f.getName(), res.getResourceEntryName(id).replace('.', '_'));
            }
        }
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (Field f : R.drawable.class.getFields()) {
            assertNotNull(f.getName(), context.getDrawable(f.getInt(null)));
        }
    }

    @Test
    public void everyLayoutInflatesAndHoldsTheIds() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> roots = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // Inflating with a null parent means every layout must inflate on its own, with no
            // enclosing view.
            roots.add(inflater.inflate(f.getInt(null), null));
        }
        for (Field f : R.id.class.getFields()) {
            int id = f.getInt(null);
            // An id passes if any one layout holds it, so an id found in no layout fails with its
            // field name as the message.
            assertTrue(f.getName(), roots.stream().anyMatch(root -> root.findViewById(id) != null));
        }
        assertTrue(inflater.inflate(R.layout.addserver, null).findViewById(R.id.editText0) instanceof EditText);
        assertTrue(inflater.inflate(R.layout.ptzview, null).findViewById(R.id.focusFar) instanceof ImageButton);
        assertTrue(inflater.inflate(R.layout.numberpickerdialog, null).findViewById(R.id.numberPicker1) instanceof NumberPicker);
        // Given only a layout id, ArrayAdapter uses the whole item view as its TextView, so
        // spinnerlistitem must have a TextView root.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinnerlistitem, List.of("item"));
        assertEquals("item", ((TextView) adapter.getView(0, null, new FrameLayout(context))).getText().toString());
    }

    @Test
    public void rotationsTurnAboutTheirPivots() {
        // half a turn takes a corner to the one across the pivot: the centre, or the top-left corner
        assertArrayEquals(new float[] {100, 40}, halfWay(R.anim.rotate_center, 0, 0), 0.01f);
        assertArrayEquals(new float[] {-100, -40}, halfWay(R.anim.rotate_corner, 100, 40), 0.01f);
    }

    private float[] halfWay(int anim, float x, float y) {
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        // A 100 by 40 view and parent resolve any relative pivot: a half turn about the centre
        // (50, 20) takes (0, 0) to (100, 40).
        animation.initialize(100, 40, 100, 40);
        animation.setStartTime(0);
        Transformation t = new Transformation();
        // The matrix is sampled 500 ms after a start time of 0, and mapPoints then rewrites the
        // point in place.
        animation.getTransformation(500, t);
        float[] point = {x, y};
        t.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void themesSetTheWindowFullscreenOrNot() {
        assertTrue(fullscreen(R.style.Theme_Splash));
        assertTrue(fullscreen(R.style.Theme_Fullscreen));
        assertFalse(fullscreen(R.style.Theme_NotFullscreen));
    }

    private boolean fullscreen(int theme) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(theme);
        // Asking for the decor view installs the window, so the theme's attributes reach the
        // window flags before they are read.
        activity.getWindow().getDecorView();
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * Gives Robolectric an activity that loads R.xml.settings when it is created.
     */
    public static class Settings extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            addPreferencesFromResource(R.xml.settings);
        }
    }

    @Test
    public void settingsInflatesAsAPreferenceScreen() {
        // setup runs onCreate, so a null preference screen means the settings XML added nothing.
        assertNotNull(Robolectric.buildActivity(Settings.class).setup().get().getPreferenceScreen());
    }
}
