/*
 * Provides a square nine-dot pattern lock. Nine Node children in a 3 by 3 grid are selected as a
 * finger passes over them, lines are drawn between them and to the finger, and on lift the chosen
 * node numbers go to a PatternCallback as a string. Styled attributes set node drawables, size,
 * spacing, hit slop, animation, vibration and auto-linking of skipped nodes; preferences set the
 * line colour and an optional image for each node. The nodes list and several settings are static,
 * so building a new Lock9View changes them for every instance.
 */
package com.calrovia.gesturescreenlocker.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.calrovia.gesturescreenlocker.R;
import com.calrovia.gesturescreenlocker.util.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Lock9View extends ViewGroup {
    /**
     * Every constructor clears and refills this list, so it holds the nine nodes of the Lock9View
     * built last; position i holds the node numbered i + 1.
     */
    public static ArrayList<Node> nodes = new ArrayList<>();
    private static Drawable normalDrawable;
    private static Drawable selectedDrawable;
    private static int animationRes;
    private static Vibrator vibrator;
    private static boolean vibrateEnabled;
    private static int vibrateDuration;
    /**
     * The nodes in the order they were chosen; emptied on each finger lift.
     */
    private List<Node> selectedNodes = new ArrayList<>();
    private StringBuilder patternBuilder = new StringBuilder();
    private float hitSlop;
    private float nodeSize;
    private float paddingStart;
    private float nodeMargin;
    private float touchX;
    private float touchY;
    private int lineColor;
    private float lineWidth;
    private boolean autoFillSkipped;
    private Paint linePaint;
    private Context context;
    private PatternCallback callback;

    public Lock9View(Context context) {
        super(context);
        this.context = context;
        readAttributes(context, null, 0, 0);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs, 0, 0);
    }

    public Lock9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Lock9View(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * AT_MOST and EXACTLY both give the offered size. UNSPECIFIED gives 0, so a view measured that
     * way has no size.
     */
    private int resolveSize(int measureSpec) {
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return size;
            default:
                return 0;
        }
    }

    /**
     * Returns the first child whose bounds, widened by hitSlop on every side, contain the point;
     * right and bottom edges are exclusive. When a large slop makes areas overlap, the
     * lower-numbered node wins.
     */
    private Node findNodeAt(float x, float y) {
        Node node = null;
        for (int i = 0; i < getChildCount(); i++) {
            node = (Node) getChildAt(i);
            if (x >= node.getLeft() - hitSlop && x < node.getRight() + hitSlop) {
                if (y >= node.getTop() - hitSlop && y < node.getBottom() + hitSlop) {
                    return node;
                }
            }
        }
        return null;
    }

    // Returns the node lying on the straight line between two nodes, if any
    private Node findSkippedNode(Node last, Node current) {
        // Orders the pair so that last has the higher number, which the three checks below rely
        // on.
        if (last.getIndex() <= current.getIndex()) {
            Node temp = last;
            last = current;
            current = temp;
        }
        Node skipped = null;
        // Same row: the lower end is 1, 4 or 7 and the other end is two further on. Child
        // positions are zero-based, so child current is the node numbered current + 1; for 4 and 6
        // that is node 5.
        if (current.getIndex() % 3 == 1 && last.getIndex() - current.getIndex() == 2) {
            skipped = (Node) getChildAt(current.getIndex());
        } else if (current.getIndex() <= 3 && last.getIndex() - current.getIndex() == 6) {
            skipped = (Node) getChildAt(current.getIndex() + 2);
        } else if ((current.getIndex() == 1 && last.getIndex() == 9) || (current.getIndex() == 3 && last.getIndex() == 7)) {
            skipped = (Node) getChildAt(4);
        }
        return skipped;

    }

    /**
     * Reads the styling, builds the line paint, creates the nine nodes and gives each one its
     * background. Every constructor runs it, so the children exist before onLayout, which casts
     * and places exactly nine of them.
     */
    @SuppressLint("NewApi")
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Dimensions default to 0, and a nodeSize of 0 selects the margin-based layout in
        // onLayout.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Lock9View, defStyleAttr,
                defStyleRes);
        normalDrawable = ta.getDrawable(R.styleable.Lock9View_nodeDrawable);
        selectedDrawable = ta.getDrawable(R.styleable.Lock9View_nodeSelectedDrawable);
        nodeSize = ta.getDimension(R.styleable.Lock9View_nodeSize, 0);
        hitSlop = ta.getDimension(R.styleable.Lock9View_nodeHitSlop, 0);
        animationRes = ta.getResourceId(R.styleable.Lock9View_nodeAnimation, 0);
        lineColor = ta.getColor(R.styleable.Lock9View_patternLineColor, Color.argb(0, 0, 0, 0));
        lineWidth = ta.getDimension(R.styleable.Lock9View_patternLineWidth, 0);
        paddingStart = ta.getDimension(R.styleable.Lock9View_gridPadding, 0);
        nodeMargin = ta.getDimension(R.styleable.Lock9View_nodeSpacing, 0);
        autoFillSkipped = ta.getBoolean(R.styleable.Lock9View_autoLinkSkipped, false);
        vibrateEnabled = ta.getBoolean(R.styleable.Lock9View_vibrate, false);
        // Vibration lasts 20 ms unless the style sets another length.
        vibrateDuration = ta.getInt(R.styleable.Lock9View_vibrateTime, 20);
        ta.recycle();
        // No vibrator is fetched in the layout editor.
        if (vibrateEnabled && !isInEditMode()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        // A patt_color preference of -1 selects the framework's light holo blue; any other value
        // is used as the colour itself.
        if (Prefs.getInt(context, "patt_color") == -1)
            linePaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
        else
            linePaint.setColor(Prefs.getInt(context, "patt_color"));
        linePaint.setAntiAlias(true);

        // The shared list is cleared before the nine new nodes, numbered 1 to 9, are added.
        nodes.clear();
        for (int i = 0; i < 9; i++) {
            Node node = new Node(context, i + 1);
            nodes.add(node);
            addView(node);
        }
        // A non-empty preference value is decoded as an image file path and shown as that node's
        // circular background. A file that is gone or cannot be decoded leaves the default.
        String first = Prefs.getString(context, "first", "");
        String second = Prefs.getString(context, "second", "");
        String third = Prefs.getString(context, "third", "");
        String four = Prefs.getString(context, "four", "");
        String five = Prefs.getString(context, "five", "");
        String six = Prefs.getString(context, "six", "");
        String seven = Prefs.getString(context, "seven", "");
        String eight = Prefs.getString(context, "eight", "");
        String nine = Prefs.getString(context, "nine", "");
        Log.e("myerrro", first);

        // Custom node images use setBackground, which needs Jelly Bean or newer; older versions
        // always get boss_selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BitmapDrawable drawable;
            Bitmap temp;
            if (!first.equals("") && (temp = loadBitmap(first)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(0).setBackground(drawable);
            } else
                nodes.get(0).setBackgroundResource(R.drawable.boss_selector);
            if (!second.equals("") && (temp = loadBitmap(second)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(1).setBackground(drawable);
            } else
                nodes.get(1).setBackgroundResource(R.drawable.boss_selector);

            if (!third.equals("") && (temp = loadBitmap(third)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(2).setBackground(drawable);
            } else
                nodes.get(2).setBackgroundResource(R.drawable.boss_selector);


            if (!four.equals("") && (temp = loadBitmap(four)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(3).setBackground(drawable);
            } else
                nodes.get(3).setBackgroundResource(R.drawable.boss_selector);

            if (!five.equals("") && (temp = loadBitmap(five)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(4).setBackground(drawable);
            } else
                nodes.get(4).setBackgroundResource(R.drawable.boss_selector);
            if (!six.equals("") && (temp = loadBitmap(six)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(5).setBackground(drawable);
            } else
                nodes.get(5).setBackgroundResource(R.drawable.boss_selector);

            if (!seven.equals("") && (temp = loadBitmap(seven)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(6).setBackground(drawable);
            } else
                nodes.get(6).setBackgroundResource(R.drawable.boss_selector);

            if (!eight.equals("") && (temp = loadBitmap(eight)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(7).setBackground(drawable);
            } else
                nodes.get(7).setBackgroundResource(R.drawable.boss_selector);

            if (!nine.equals("") && (temp = loadBitmap(nine)) != null) {
                drawable = new BitmapDrawable(context.getResources(), toCircle(temp));
                nodes.get(8).setBackground(drawable);
            } else
                nodes.get(8).setBackgroundResource(R.drawable.boss_selector);

        } else for (int i = 0; i < 9; i++) {
            nodes.get(i).setBackgroundResource(R.drawable.boss_selector);
        }
        // A ViewGroup skips onDraw by default; this lets the pattern lines be drawn.
        setWillNotDraw(false);
    }

    /**
     * Scales the whole bitmap into a 150 by 150 px square and keeps only a circle of radius 75
     * centred at 74.5, 74.5, leaving the corners transparent. A 300 by 200 image is squeezed
     * rather than cropped, so its content is stretched.
     */
    public Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Path path = new Path();
        path.addCircle((150 - 1) / 2.0f, (150 - 1)
                / 2.0f, (Math.min(150, 150) / 2.0f), Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, 150, 150), null);

        return output;
    }

    /**
     * Returns null when the file is missing or cannot be decoded, which readAttributes treats as
     * having no custom image.
     */
    public Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        File f = new File(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeFile(f.getPath(), options);

        return bitmap;
    }

    /**
     * Draws a segment between the centres of each consecutive pair of chosen nodes, then one from
     * the last chosen node to the last touch point, so the line follows the finger. Nothing is
     * drawn while no node is chosen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < selectedNodes.size(); i++) {
            Node node = selectedNodes.get(i - 1);
            Node nextNode = selectedNodes.get(i);
            canvas.drawLine(node.getCenterX(), node.getCenterY(), nextNode.getCenterX(), nextNode.getCenterY(),
                    linePaint);
        }
        if (selectedNodes.size() > 0) {
            Node lastNode = selectedNodes.get(selectedNodes.size() - 1);
            canvas.drawLine(lastNode.getCenterX(), lastNode.getCenterY(), touchX, touchY, linePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nodes are placed only when the bounds change.
        if (changed) {
            // With a fixed nodeSize, each node is centred in a cell a third of the width wide.
            // Cells are square, so rows use the same step. With width 300 and nodeSize 60, colSize
            // is 100, and node 5 (i = 4) spans 120 to 180 on both axes.
            if (nodeSize > 0) {
                float exactSize = r - l;
                int colSize = (int) exactSize / 3;
                for (int i = 0; i < 9; i++) {
                    Node node = (Node) getChildAt(i);
                    int row = i / 3;
                    int nodeLeft = (int) ((i % 3) * colSize + (colSize - nodeSize) / 2);
                    int nodeTop = (int) (row * colSize + (colSize - nodeSize) / 2);
                    node.layout(nodeLeft, nodeTop, (int) (nodeLeft + nodeSize), (int) (nodeTop + nodeSize));
                }
            } else {
                // Otherwise the nodes fill their cells: the width minus two paddings and two gaps
                // is split into three. With width 300, gridPadding 10 and nodeSpacing 20, colSize
                // is 80, and the middle column starts at 1 * (20 + 80) + 10 = 110 and ends at 190.
                float exactSize = r - l - paddingStart * 2 - nodeMargin * 2;
                float colSize = exactSize / 3;
                for (int i = 0; i < 9; i++) {
                    Node node = (Node) getChildAt(i);
                    int row = i / 3;
                    int col = i % 3;
                    int nodeLeft = (int) (col * (nodeMargin + colSize) + paddingStart);
                    int nodeTop = (int) (row * (nodeMargin + colSize) + paddingStart);
                    node.layout(nodeLeft, nodeTop, (int) (nodeLeft + colSize), (int) (nodeTop + colSize));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width, so the grid is always square.
        int size = resolveSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    /**
     * Down and move select the node under the finger if it is not chosen yet. When autoLinkSkipped
     * is set, any unchosen node it skipped over is selected first, silently, so only the touched
     * node vibrates. Lift reports the pattern and resets every node. Returning true keeps the move
     * and up events coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                Node node = findNodeAt(touchX, touchY);
                if (node != null && !node.isChosen()) {
                    if (selectedNodes.size() > 0 && autoFillSkipped) {
                        Node lastNode = selectedNodes.get(selectedNodes.size() - 1);
                        Node skipped = findSkippedNode(lastNode, node);
                        if (skipped != null && !skipped.isChosen()) {
                            skipped.select(true, true);
                            selectedNodes.add(skipped);
                        }
                    }
                    node.select(true, false);
                    selectedNodes.add(node);
                }
                // Redraws even when no new node was added, so the line to the finger follows every
                // move.
                if (selectedNodes.size() > 0)
                    invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (selectedNodes.size() > 0) {
                    if (callback != null) {
                        // Each node number is one digit and each node is chosen at most once, so
                        // the pattern is 1 to 9 digits in selection order; choosing 1, then 5,
                        // then 9 gives "159".
                        patternBuilder.setLength(0);
                        for (Node pathNode : selectedNodes) {
                            patternBuilder.append(pathNode.getIndex());
                        }
                        callback.onPatternDetected(patternBuilder.toString());
                    }
                    // The selection is cleared even when no callback is set.
                    selectedNodes.clear();
                    for (int i = 0; i < getChildCount(); i++) {
                        Node checkNode = (Node) getChildAt(i);
                        checkNode.select(false, false);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setCallBack(PatternCallback callback) {
        this.callback = callback;
    }

    public interface PatternCallback {
        void onPatternDetected(String pattern);
    }

    /**
     * One grid dot, numbered 1 to 9, that tracks whether it is part of the current pattern.
     */
    private class Node extends View {
        private boolean chosen = false;
        private int index;

        public Node(Context context, int index) {
            super(context);
            this.index = index;
            setBackgroundDrawable(normalDrawable);
        }

        /**
         * Acts only on a change of state, so selecting an already chosen node does nothing. When a
         * selected drawable is styled, selecting replaces the node's current background, including
         * a custom image, and deselecting puts normalDrawable back. silent suppresses the
         * vibration for nodes added by auto-linking.
         */
        public void select(boolean isChosen, boolean silent) {
            if (chosen != isChosen) {
                chosen = isChosen;
                if (selectedDrawable != null) {
                    setBackgroundDrawable(isChosen ? selectedDrawable : normalDrawable);
                }
                if (animationRes != 0) {
                    if (isChosen) {
                        startAnimation(AnimationUtils.loadAnimation(context, animationRes));
                    } else {
                        clearAnimation();
                    }
                }
                if (vibrateEnabled && !silent && isChosen) {
                    vibrator.vibrate(vibrateDuration);
                }
            }
        }

        public boolean isChosen() {
            return chosen;
        }

        /**
         * The centre in the parent's coordinates, rounded down, used as a line end point.
         */
        public int getCenterX() {
            return (getLeft() + getRight()) / 2;
        }

        public int getCenterY() {
            return (getTop() + getBottom()) / 2;
        }

        public int getIndex() {
            return index;
        }
    }
}
