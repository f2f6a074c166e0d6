package com.coloros.personalassistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.coloros.personalassistant.PanelHost;
import com.coloros.personalassistant.floating.FloatingWindow;
import com.coloros.personalassistant.smartpanel.R;
import com.coloros.personalassistant.ui.common.view.PAImageView;
import com.coloros.personalassistant.ui.panel.baseview.PanelBottomButton;
import com.coloros.personalassistant.ui.panel.SmartPanel;
import com.coloros.personalassistant.ui.panel.baseview.UnSpecifiedImageView;
import com.coloros.personalassistant.ui.panel.cardgroup.CardViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void paImageViewLightFiltersTheBackgroundAndIgnoresZero() {
        PAImageView view = new PAImageView(context);
        view.setBackgroundColor(Color.WHITE);
        view.setLight(0.5f);
        view.setLight(0);
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getBackground().getColorFilter()).getColorMatrix(matrix);
        assertEquals(0.5f, matrix.getArray()[0], 0);
        assertEquals(1f, matrix.getArray()[18], 0);
    }

    @Test
    public void unSpecifiedImageViewMeasuresItsFixedHeight() {
        UnSpecifiedImageView view = new UnSpecifiedImageView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.un_specified_height, "120px").build());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(120, view.getMeasuredHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void panelButtonDrawsItsOvalAndDimsWhilePressed() {
        View panel = LayoutInflater.from(context).inflate(R.layout.layout_smart_panel, null);
        PanelBottomButton button = panel.findViewById(R.id.bottom_start_button);
        measure(button);
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        assertEquals(context.getColor(R.color.color_button_oval), bitmap.getPixel(button.getWidth() / 2, 4));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 4));

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.8f, button.getAlpha(), 0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, button.getAlpha(), 0);
    }

    @Test
    public void cardGroupAndPanelHeightsFollowTheCardCount() {
        PanelHost.setUp();
        SmartPanel panel = PanelHost.panel(PanelHost.open());
        CardViewGroup group = panel.findViewById(R.id.card_child_group);
        DisplayMetrics metrics = panel.getResources().getDisplayMetrics();
        int card = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, metrics);
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        int[] groupHeights = {0, card, card + 2 * spacing, card + 2 * spacing};
        int[] panelHeights = {R.integer.panel_height_empty, R.integer.panel_height_single_card,
                R.integer.panel_height_multiple_cards, R.integer.panel_height_multiple_cards};
        View[] cards = {new View(context), new View(context), new View(context)};
        for (int count = 0; count <= cards.length; count++) {
            if (count > 0) {
                group.addView(cards[count - 1]);
            }
            PanelHost.idle(0);
            assertEquals(groupHeights[count], group.getMeasuredHeight());
            assertEquals(context.getResources().getInteger(panelHeights[count]), panel.getMeasuredHeight());
        }
        for (View view : cards) {
            group.removeView(view);
        }
        PanelHost.idle(0);
        assertEquals(0, group.getMeasuredHeight());
        assertEquals(context.getResources().getInteger(R.integer.panel_height_empty), panel.getMeasuredHeight());
    }

    @Test
    public void floatingWindowShowsOneViewAtATime() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        FloatingWindow floating = new FloatingWindow(context, "test");
        View first = new View(context);
        floating.show(first);
        floating.show(new View(context));
        assertEquals(1, windows.getViews().size());
        assertSame(first, windows.getViews().get(0));
        floating.hide();
        floating.hide();
        assertEquals(0, windows.getViews().size());

        View parented = new View(context);
        new FrameLayout(context).addView(parented);
        floating.show(parented);
        assertFalse(floating.isShowing());
        floating.show(first);
        assertTrue(windows.getViews().contains(first));
    }
}
