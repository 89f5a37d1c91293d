package app.diy.element;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.base.view.LWEditableTextView;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.TextElementModel;

import app.install.ToastHelper;
import app.diy.element.BitmapCache;
import app.util.BitmapCache2;
import app.util.BitmapLoader;
import app.util.FilePaths;
import app.util.TypefaceManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * A text element that can be shown horizontally or vertically.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TextElement extends TextEditableElement {
    /**
     * Holds the text as the caller set it; in vertical mode the editor shows a transposed copy, so
     * save stores this field and restore rebuilds the layout.
     */
    public String text = "";
    public boolean vertical = false;
    /**
     * Id returned when the orientation button is added; -1 until the constructor assigns it. Later
     * refresh, enable and disable calls rely on it.
     */
    public int configButton = -1;
    public LWEditableTextView editView;


    /**
     * TextElement.
     *
     * @param context The context.
     */
    public TextElement(Context context) {
        // The text view must exist before setContentView, and before setTextFillColor and setText
        // below, which call into it.
        super(context, 2);
        editView = new LWEditableTextView(context);
        editView.setText("");
        setContentView(editView);
        setRemovable(true);
        setSelectable(true);
        setHorizontalTranslatable(true);
        setVerticalTranslatable(true);
        setRotatable(true);
        setScalable(true);
        setTextFillColor(getResources().getColor(R.color.white));

        // vertical is still false here, so the button starts with the text_v icon;
        // refreshConfigButton swaps the icon after each toggle.
        configButton = getElementView().addConfigButton(
                vertical ? R.drawable.text_h
                        : R.drawable.text_v, Gravity.BOTTOM | Gravity.LEFT, new Runnable() {
                    @Override
                    public void run() {
                        // Each press flips the orientation, which also rebuilds the shown text and
                        // the icon.
                        setVertical(!vertical);
                    }
                });
        setText(context.getString(R.string.text_element_default_content));

        // The position dialog button is added only in debug mode.
        if (ConfigManager.getInstance().isDebugMode()) {
            getElementView().addConfigButton(R.drawable.delete, Gravity.TOP | Gravity.CENTER_HORIZONTAL, createPositionDialog(context));
        }
    }


    /**
     * Get the background bitmap.
     *
     * @return The background bitmap.
     */
    public Bitmap getBackgroundBitmap() {
        return editView.getBackgroundBitmap();
    }


    /**
     * Get color of text shadow in TextElement.
     *
     * @return The color of text shadow.
     */
    public int getTextShadowColor() {
        return editView.getTextShadowColor();
    }


    /**
     * Get degree of text shadow in TextElement.
     *
     * @return The degree of text shadow.
     */
    public int getTextShadowDegree() {
        return editView.getTextShadowDegree();
    }


    /**
     * Get radius of text shadow in TextElement.
     *
     * @return The radius of text shadow.
     */
    public float getTextShadowRadius() {
        return editView.getTextShadowRadius();
    }


    /**
     * Get the ratio of text size in TextElement.
     *
     * @return The ratio of text size.
     */
    public float getTextSizeRatio() {
        return editView.getTextSizeRatio();
    }


    /**
     * Whether the button switching between horizontal and vertical orientation is enabled.
     */
    public boolean isConfigEnabled() {
        return isConfigButtonEnabled(configButton);
    }


    /**
     * Set the background bitmap for image of TextElement.
     *
     * @param bitmap The bitmap to be set in TextElement.
     */
    public void setBackgroundBitmap(Bitmap bitmap, boolean isGradient, int bitmapShaderResourceIndex) {
        editView.setBackgroundBitmap(bitmap, isGradient, bitmapShaderResourceIndex);
        setModified(true);
    }


    /**
     * Set the width of the text editor.
     *
     * @param width The width used for the text editor.
     */
    public void setEditWidth(int width) {
        editView.setStageSize(width);
    }


     /**
     * Set the text of this TextElement.
     *
     * @param str The text to show.
     */
    public void setText(String str) {
    	this.text = str;
    	rebuildText();
    	setModified(true);
    }
    
    /**
     * Horizontal text is shown unchanged. Vertical text is transposed so that output line i holds
     * the i-th character of every input line. Example: "ab\ncde" becomes "ac\nbd\ne".
     */
    private void rebuildText() {
    	if (vertical) {
    		// Empty or null text shows an empty string in both orientations.
    		if (!TextUtils.isEmpty(text)) {
        		ArrayList<String> strList = new ArrayList<String>();
        		int start = 0;
        		int end = 0;
        		int maxLength = 0;
        		// Splits on '\n'. Consecutive newlines give empty entries, and a trailing newline
        		// adds no entry.
        		while ((end = text.indexOf('\n', start)) != -1) {
        			if (start != end) {
        				strList.add(text.substring(start, end));
        			} else {
        				strList.add("");
        			}
        			
        			if (start < text.length()) {
        				start = end + 1;
        			} else {
        				break;
        			}
        		}
        		// Adds the last segment after the final newline, if it is non-empty.
        		if (start < text.length()) {
        			strList.add(text.substring(start, text.length()));
        		}
        		
        		for (String tempStr : strList) {
        			maxLength = Math.max(tempStr.length(), maxLength);
        		}
        		
        		// There is one output line per character position, so the longest input line sets
        		// the count. Text made only of newlines gives zero output lines and an empty
        		// result.
        		StringBuilder[] result = new StringBuilder[maxLength];
        		char[][] chars = new char[strList.size()][maxLength];
        		for (int i = 0; i < chars.length; i++) {
        			for (int j = 0; j < chars[i].length; j++) {
        				if (i < strList.size()) {
        					if (j < strList.get(i).length()) {
        						chars[i][j] = strList.get(i).charAt(j);
        					} else {
        						// Zero marks padding past the end of a shorter line; the append
        						// step below skips it, so short lines leave no gap.
        						chars[i][j] = 0;
        					}
        				} else {
        					chars[i][j] = 0;
        				}
        			}
        		}
        		
    			// each output line holds the characters found at one position of every input line
    			char[][] rotateChars = new char[maxLength][strList.size()];
    			for (int i = 0; i < maxLength; i++) {
    				for (int j = 0; j < strList.size(); j++) {
    					char c = chars[j][i];
    					rotateChars[i][j] = c;
    				}
    			}
    			
    			for (int i = 0; i < rotateChars.length; i++) {
    				if (result[i] == null) {
    					result[i] = new StringBuilder();
    				}
    				for (int j = 0; j < rotateChars[i].length; j++) {
    					// Because padding is skipped, an empty input line adds nothing to any
    					// output line.
    					if (rotateChars[i][j] != 0) {
    						result[i].append(rotateChars[i][j]);
    					}
    					
    				}
    			}
    			
    			StringBuilder sb = new StringBuilder();
    			for (int i = 0; i < result.length; i++) {
    				sb.append(result[i].toString());
    				if (i != result.length - 1) {
    					sb.append("\n");
    				}
    			}
    			
    			editView.setText(sb.toString());
        	} else {
        		editView.setText("");
        	}
    	} else {
    		editView.setText(text);
    	}
    }


    /**
     * Change the alignment of text.
     *
     * @param alignment The id of layout alignment mode.
     */
    public void setTextAlignment(int alignment) {
        editView.setTextAlign(alignment);
        setModified(true);
    }


    /**
     * Set alpha of text in TextElement.
     *
     * @param alpha The alpha of text.
     */
    public void setTextAlpha(float alpha) {
        editView.setTextAlpha(alpha);
        setModified(true);
    }


    /**
     * Set the color of text border.
     *
     * @param color The color of text border.
     */
    public void setTextBorderColor(int color) {
        editView.setTextBorderColor(color);
        setModified(true);
    }


    /**
     * Set the color of text fill.
     *
     * @param color The color of fill text.
     */
    public void setTextFillColor(int color) {
        editView.setTextColor(color);
        setModified(true);
    }


    /**
     * Show the text vertical.
     *
     * @param vertical Whether the text is vertical or not.
     */
    public void setVertical(boolean vertical) {
    	// The field must be set before refreshConfigButton and rebuildText, which both read it.
    	this.vertical = vertical;
        setModified(true);
        if (vertical) {
            // Vertical text is centred; horizontal text goes back to left gravity.
            editView.setGravity(Gravity.CENTER);
        } else {
            editView.setGravity(Gravity.LEFT);
        }
        refreshConfigButton();
        rebuildText();
    }


    /**
     * Set color of text shadow in TextElement.
     *
     * @param color The color of text shadow.
     */
    public void setTextShadowColor(int color) {
        editView.setTextShadowColor(color);
        setModified(true);
    }


    /**
     * Set degree of text shadow in TextElement.
     *
     * @param degree The degree of text shadow.
     */
    public void setTextShadowDegree(int degree) {
        editView.setTextShadowDegree(degree);
        setModified(true);
    }


    /**
     * Set radius of text shadow in TextElement.
     *
     * @param radius The radius of text shadow.
     */
    public void setTextShadowRadius(float radius) {
        editView.setTextShadowRadius(radius);
        setModified(true);
    }


    /**
     * Set ratio of text size.
     *
     * @param ratio The ratio of text to be set in TextElement.
     */
    public void setTextSizeRatio(float ratio) {
        editView.setTextSizeRatio(ratio);
        setModified(true);
    }


    /**
     * Change the resource of config button.
     */
    public void refreshConfigButton() {
        getElementView().setConfigButtonDrawable(configButton,
                vertical ? getResources().getDrawable(R.drawable.text_h)
                        : getResources().getDrawable(R.drawable.text_v));
    }


    @Override
    public boolean doScale(float scaleWidth, float scaleHeight) {
        // Marks the element modified even when the scale call returns false.
        setModified(true);
        return editView.doScale(scaleWidth, scaleHeight);
    }


    /**
     * Pairs with startSimpleDiy, which disables the orientation button.
     */
    @Override
    public void finishSimpleDiy() {
        enableConfigButton(configButton);
    }


    /**
     * Get the typeface id of TextElement.
     *
     * @return The typeface id.
     */
    public int getTypefaceId() {
        return editView.getTypefaceId();
    }


    /**
     * These four fields are filled by captureBounds and the caller, then read by alignToGravity.
     * Call captureBounds first.
     */
    public ElementViewContainer parentContainer;
    public int elementLeft;
    public int elementRight;
    public int gravity = Gravity.LEFT;
    
    /**
     * Move this TextElement horizontally according to its gravity within the recorded bounds.
     */
    public void alignToGravity() {
        // Without a recorded container, the post below could not compute the container centre, so
        // nothing is done.
        if (parentContainer == null) {
            return;
        }
        // Posted so the width is read after the pending layout pass. new Handler() needs a Looper
        // on the calling thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int left;
                // Gravity is compared by equality, so combined flags such as RIGHT|TOP fall to the
                // left-aligned default.
                if (gravity == Gravity.RIGHT) {
                    left = elementRight - getElementView().getWidth();
                } else if (gravity == Gravity.LEFT) {
                    left = elementLeft;
                } else if (gravity == Gravity.CENTER) {
                    // Centres within the recorded bounds. Example: bounds 100..500 and width 200
                    // give diff 200 and left 200.
                    int diff = (elementRight - elementLeft) - getElementView().getWidth();
                    left = elementLeft + diff / 2;
                } else {
                    left = elementLeft;
                }
                int translationX = left + getElementView().getHalfWidth() - parentContainer.getWidth() / 2;

                getElementView().setOffsetX(translationX);

            }
        });
    }

    /**
     * Record the parent container and the horizontal bounds of the element.
     */
    public void captureBounds() {
        ViewParent parent = getElementView().getParent();
        // The container is only replaced when the parent is an ElementViewContainer; otherwise the
        // previous value, possibly null, stays.
        if (parent != null && parent instanceof ElementViewContainer) {
            parentContainer = (ElementViewContainer) parent;
        }
        elementLeft = getElementView().getLeft();
        elementRight = getElementView().getRight();
    }
    
    @Override
    public void onAttachStage(Stage stage) {
        // Editor width follows the stage width, and the size ratio is reset to 0.06 of it.
        editView.setStageSize(stage.getWidth());
        editView.setTextSizeRatio(0.06f);
    }


    /**
     * Clear the editor.
     */
    public void clearEditor() {
        editView.clearShadow();
        setModified(true);
    }

    public Runnable createPositionDialog(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                final ElementView elementView = getElementView();
                // offset is added to the shown left and top and subtracted again when they are
                // applied, so confirming unchanged values keeps the position.
                final int offset = elementView.getStrokeWidth();
                ViewGroup container = (ViewGroup) elementView.getChildAt(0);
                final float beforeW = container.getWidth();
                final float beforeH = container.getHeight();

                // Height-to-width ratio, used to keep the aspect when a new width is entered.
                // Example: 200x50 gives 0.25, so width 400 becomes 400x100.
                final float bl = beforeH / beforeW;

                ViewGroup dialogViewContainer = (ViewGroup) View.inflate(context, R.layout.general_position_dialog_layout, null);
                final EditText left = (EditText) dialogViewContainer.findViewById(R.id.left_edit);
                final EditText top = (EditText) dialogViewContainer.findViewById(R.id.top_edit);
                final EditText width = (EditText) dialogViewContainer.findViewById(R.id.width_edit);

                left.setText((elementView.getLeft() + offset) + "");
                top.setText((elementView.getTop() + offset) + "");
                width.setText(((int) beforeW) + "");

                int screenPix = getResources().getDisplayMetrics().widthPixels;


                LWEditableTextView view = editView;
                Paint paint = ((TextView) view.getChildAt(0)).getPaint();

                paint.getFontMetrics();

                final Rect bounds = new Rect();
                String str = getText().toString();
                paint.getTextBounds(str
                        ,
                        0
                        ,
                        str.length()
                        ,
                        bounds);
                paint.getTextSize();
                paint.getTextScaleX();
                Log.e("@@@", "getTextSizeRatio : " + getTextSizeRatio() + ";     beforeH : " + beforeH + "; screenPix : " + screenPix);
                Log.e("@@@", "textHeight : " + bounds.height() + "; textW : " + bounds.width());
                Log.e("@@@", "float fixedVPadding = oldChildW - oldTextW;  : " + (beforeW - bounds.width()));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogViewContainer);
                builder.setMessage("时间插件位置调整");
                builder.setView(dialogViewContainer);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String lStr = left.getText().toString();
                        String tStr = top.getText().toString();
                        String wStr = width.getText().toString();

                        // Position changes are applied only when all three fields pass isNumber;
                        // otherwise a toast is shown and nothing changes.
                        if (isNumber(lStr) && isNumber(tStr) && isNumber(wStr)) {
                            int lInt = Integer.valueOf(lStr);
                            int tInt = Integer.valueOf(tStr);
                            // Positions are taken relative to the stage centre. Example: a stage
                            // 1080 wide gives cx 540.
                            int cy = getStage().getHeight() / 2;
                            int cx = getStage().getWidth() / 2;

                            elementView.setOffsetX(lInt - (cx - elementView.getHalfWidth()) - offset);
                            elementView.setOffsetY(tInt - (cy - elementView.getHalfHeight()) - offset);

                            float wFloat = Float.parseFloat(wStr);


                            if (beforeW != wFloat) {
                                bounds.width();
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) wFloat, (int) (wFloat * bl));
                                editView.getChildAt(0).setLayoutParams(params);
                                editView.setLayoutParams(params);
                            }


                        } else {
                            ToastHelper.getInstance().showToast(context, "请输入正确数字！！！", Toast.LENGTH_SHORT);
                        }
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        };

    }

    @Override
    public void restore(Model model, BitmapLoader bitmapLoader, Stage stage) {
        // Expects a TextElementModel; any other Model type fails the cast.
        TextElementModel m = (TextElementModel) model;
        ViewModelBinder.restoreViewFromModel(getElementView(), m, stage.getWidth(),
                stage.getHeight());
        // Text is set before the edit width and style. setVertical near the end rebuilds it again
        // with the restored orientation.
        setText(m.getText());
        setEditWidth(stage.getWidth());
        setTextSizeRatio(m.getTextSizeRatio());
        setTextAlpha(m.getTextAlpha());
        int typeId = m.getTypefaceId();
        // An unavailable typeface id falls back to 0 so restore still completes.
        if (!TypefaceManager.getInstance(getContext()).isAvailable(typeId)) {
            typeId = 0;
        }
        setTypefaceId(typeId);
        setTextBorderColor(m.getTextBorderColor());
        setTextFillColor(m.getTextFillColor());
        setTextShadowColor(m.getTextShadowColor());
        setTextShadowDegree(m.getTextShadowDegree());
        setTextShadowRadius(m.getTextShadowRadius());
        setTextAlignment(m.getTextAlignment());
        // The cache is tried first; on a miss the path is decoded directly, or through
        // bitmapLoader when one is given. A path that cannot be decoded leaves the bitmap null.
        Bitmap bitmap = BitmapCache.getInstance().get(m.getBgImagePath());
        if (bitmap == null) {
            String path = m.getBgImagePath();
            if (bitmapLoader == null) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                bitmap = bitmapLoader.loadBitmap(path, 0f, 0f);
            }
        }
        setBackgroundBitmap(bitmap, m.getBgIsGradient(), m.getBitmapShaderResourceIndex());
        setVertical(m.isTextOrientationVertical());
        // Runs after all text state is applied.
        baseRestore(m);
    }


    /**
     * Return true if the TextElement has a gradient background.
     */
    public boolean isBgGradient() {
        return editView.isBgGradient();
    }

    @Override
    public Model save(BitmapCache2 cache, Set<Integer> typefaceSet) {
        TextElementModel model = new TextElementModel();
        ViewModelBinder.saveViewToModel(getElementView(), model,
                getStage().getWidth(), getStage().getHeight());
        // Stores the untransposed text, so restore can rebuild either orientation.
        model.setText(getText());
        model.setTextSizeRatio(getTextSizeRatio());
        model.setTextAlpha(getTextAlpha());
        model.setTypefaceId(getTypefaceId());
        model.setTextFillColor(getTextFillColor());
        model.setTextBorderColor(getTextBorderColor());
        model.setTextShadowColor(getTextShadowColor());
        model.setTextShadowDegree(getTextShadowDegree());
        model.setTextShadowRadius(getTextShadowRadius());
        model.setTextAlignment(getTextAlignment());
        model.setFillGradient(-1);
        model.setBitmapShaderResourceIndex(getBitmapShaderResourceIndex());
        model.setBgImagePath(cache.addBitmap(getBackgroundBitmap(),
                FilePaths.newShapedImagePath()));
        model.setBgIsGradient(isBgGradient());
        model.setTextOrientationVertical(vertical);
        // Collects every typeface id in use, so the caller can gather them across elements.
        typefaceSet.add(getTypefaceId());
        baseSave(model);
        return model;
    }


    /**
     * Set the id of typeface of the TextElement.
     *
     * @param typeface The typeface id.
     */
    public void setTypefaceId(int typeface) {
        editView.setTypefaceId(typeface);
        setModified(true);
    }


    @Override
    public void startSimpleDiy() {
        disableConfigButton(configButton);
    }


    /**
     * Get index of bitmap shader in Background Gradient setting.
     *
     * @return The index of bitmap shader.
     */
    public int getBitmapShaderResourceIndex() {
        return editView.getBitmapShaderResourceIndex();
    }


    /**
     * Get the shimmer bitmap in TextElement.
     *
     * @return the shimmer bitmap.
     */
    public Bitmap getShimmerBitmap() {
        return editView.getShimmerBitmap();
    }


    /**
     * Get the text of TextElement as it was set.
     *
     * @return The Text in TextElement.
     */
    public String getText() {
        return text;
    }


    /**
     * Get Text alignment of TextElement.
     */
    public int getTextAlignment() {
        return editView.getTextAlign();
    }


    /**
     * Bitmap will be cached
     *
     * @param model
     * @param cache
     */
    @Override
    public void warmup(ElementModel model, Map<String, Bitmap> cache) {
        // A null cache means nothing is collected.
        if (cache == null) {
            return;
        }
        TextElementModel m = (TextElementModel) model;
        // Keys are the model's stored paths, so a later restore can find these bitmaps in a cache
        // keyed by path.
        cache.put(m.getBgImagePath(), getBackgroundBitmap());
        cache.put(m.getShimmerImagePath(), getShimmerBitmap());
    }
    
    /**
     * Get the alpha of the text.
     *
     * @return The alpha value.
     */
    public float getTextAlpha() {
        return editView.getTextAlpha();
    }


    /**
     * Get the color of text border.
     *
     * @return The color of text border.
     */
    public int getTextBorderColor() {
        return editView.getTextBorderColor();
    }


    /**
     * Get the color of fill text.
     *
     * @return The color of fill text.
     */
    public int getTextFillColor() {
        return editView.getTextColor();
    }

}
