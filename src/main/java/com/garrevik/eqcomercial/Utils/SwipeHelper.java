package com.garrevik.eqcomercial.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row of the list to the left reveals the buttons that instantiateUnderlayButton adds
 * for it; tapping one calls its listener with the row's position. The helper attaches itself to
 * the list it is given.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerView recyclerView;
    private final float buttonWidth;
    private List<UnderlayButton> buttons = new ArrayList<>();
    private int swipedPos = -1;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (swipedPos < 0 || event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                int position = swipedPos;
                for (UnderlayButton button : buttons) {
                    if (button.clickRegion != null && button.clickRegion.contains(event.getX(), event.getY())) {
                        recoverSwipedItem();
                        button.listener.onClick(position);
                        return true;
                    }
                }
                recoverSwipedItem();
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (swipedPos != position) {
            recoverSwipedItem();
        }
        swipedPos = position;
        buttons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, buttons);
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).clickRegion = buttonRegion(viewHolder.itemView, i, buttons.size());
        }
    }

    /** Where the button at the index stands under the row: the last one at its right edge. */
    private RectF buttonRegion(View itemView, int index, int count) {
        float right = itemView.getRight() - (count - 1 - index) * buttonWidth;
        return new RectF(right - buttonWidth, itemView.getTop(), right, itemView.getBottom());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> shown = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, shown);
            translationX = Math.max(dX, -shown.size() * buttonWidth);
            for (int i = 0; i < shown.size(); i++) {
                shown.get(i).draw(c, buttonRegion(viewHolder.itemView, i, shown.size()));
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void recoverSwipedItem() {
        if (swipedPos >= 0 && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        }
        swipedPos = -1;
        buttons = new ArrayList<>();
    }

    public interface UnderlayButtonClickListener {
        void onClick(int position);
    }

    /**
     * A button under a swiped row: its text on its colour (the callers give no image, 0).
     */
    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener listener;
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

        private void draw(Canvas canvas, RectF rect) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(rect.height() / 4);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rect.centerX(), rect.centerY() + paint.getTextSize() / 3, paint);
        }
    }
}
