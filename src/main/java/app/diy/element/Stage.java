/*
 * Keeps the element list of one lock-screen design and its ElementViewContainer in step. It builds
 * that list from a StageModel, from a theme's wallpaper, or as a paged layout, and writes it back
 * to a model with a snapshot. Elements stay ordered by z-order, and each view sits at the same
 * index in the container as its element in the list. Every add or remove notifies the listener and
 * sets the modified flag, which restores clear at the end. Static helpers render a model
 * off-screen into a bitmap, either directly or through an Rx chain that loads the applied theme
 * first.
 */
package app.diy.element;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.diy.ElementView;
import com.yy.only.base.diy.ElementViewContainer;
import com.yy.only.base.diy.PagedElement;
import com.yy.only.base.diy.element.plugin.BatteryElement;
import com.yy.only.base.diy.element.plugin.GeneralPluginElement;
import com.yy.only.base.diy.element.plugin.NotificationBarElement;
import com.yy.only.base.diy.element.plugin.WeatherAndNewsElement;
import com.yy.only.diy.model.BackgroundElementModel;
import com.yy.only.diy.model.ElementModel;
import com.yy.only.diy.model.Model;
import com.yy.only.diy.model.StageModel;
import com.yy.only.diy.model.ThemeModel;

import app.install.ElementStore;
import app.install.ThemeManager;
import app.theme.PreferenceHelper;
import app.util.BitmapCache2;
import app.util.BitmapUtils;
import app.util.BitmapLoader;
import app.util.DiyLauncher;
import app.util.FilePaths;
import app.util.Logger;
import app.util.ScreenUtils;
import com.yy.only.base.diy.ElementTypeChecker;
import app.diy.element2.BlurBgElement;
import app.diy.element.lock.FreeLockElement;
import app.diy.element.lock.LockElement;
import app.diy.element.lock.TextSlideElement;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The content of a "Stage"
 */
public class Stage {
	/**
	 * Receives stage events: onElementAdded and onElementRemoved after each add or remove, and
	 * onChanged only when notifyListenerChanged is called.
	 */
	public static interface StageListener {
		void onChanged();

		void onElementAdded(BaseElement element);

		void onElementRemoved(BaseElement element);
	}

	/**
	 * Kept sorted by ascending z-order by findInsertIndex and moveElement. Changing it directly
	 * puts it out of step with the container's children.
	 */
	public LinkedList<BaseElement> elements = new LinkedList<BaseElement>();
	/**
	 * Starts at -1 so that the first setState call with any other value is not skipped by its
	 * equality check.
	 */
	public int state = -1;
	public String themeId;
	public int width;
	public int height;
	public ElementViewContainer container;
	public Context context;
	/**
	 * Next candidate id for assignElementId. It only grows, so the ids of removed elements are not
	 * handed out again.
	 */
	public int nextElementId = 0;

	public StageListener listener;

	public boolean modified = false;

	/**
	 * Starts as a random UUID. The restore methods and setThemeId replace it, and getThemeId, save
	 * and the file paths use it.
	 */
	public String stageId;

	public Stage(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		stageId = UUID.randomUUID().toString();
		container = new ElementViewContainer(this.context);
	}

	public boolean hasTheme() {
		// A null or empty id, or the literal "NO_THEME_ID", counts as having no theme.
		return themeId != null && !themeId.isEmpty() && !"NO_THEME_ID".equals(themeId);
	}

	public boolean hasElementOfType(int elementType) {
		for (BaseElement element : elements) {
			if (element.getElementType() == elementType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the stage's own flag or any single element's flag is set. An empty stage returns
	 * just its own flag.
	 */
	public boolean isModified() {
		boolean modified = this.modified;
		for (BaseElement element : elements) {
			modified |= element.isModified();
		}
		return modified;
	}

	public void notifyListenerChanged() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	/**
	 * Every element first gets onDestroy, and only then are they removed one by one. Each removal
	 * also detaches the element, notifies the listener and sets modified.
	 */
	public final void destroy() {
		for (BaseElement element : elements) {
			element.onDestroy();
		}

		// Release elements
		while (!elements.isEmpty()) {
			// The loop ends because removeElement always drops the element it is given, and the
			// head of the list is always contained in it.
			removeElement(elements.get(0));
		}
	}

	public void prepareShow() {
		for (BaseElement element : elements) {
			element.onPreShow();
		}
	}

	/**
	 * Does nothing for an element that is not on this stage, so removing twice is harmless. The
	 * view leaves the container before the element is detached.
	 */
	public void removeElement(BaseElement element) {
		if (elements.contains(element)) {
			ElementView view = element.getElementView();
			container.removeView(view);
			element.detachStage();
			elements.remove(element);
			if (listener != null) {
				listener.onElementRemoved(element);
			}
			modified = true;
		}
	}

	public void removeNotificationBar() {
		NotificationBarElement notificationBar = findNotificationBar();
		if (notificationBar != null) {
			removeElement(notificationBar);
		}
	}

	/**
	 * Returns false for a null model or a model with no element list. In that second case the list
	 * and container have already been cleared.
	 */
	public boolean restoreFromModel(Model model, BitmapLoader bitmapLoader) {
		if (model == null) {
			return false;
		}

		elements.clear();
		container.removeAllViews();

		StageModel stageModel = (StageModel) model;
		stageId = stageModel.getThemeID();
		LinkedList<ElementModel> elementModels = stageModel.getElementModels();
		if (elementModels == null) {
			return false;
		}

		// get stage dimension
		int stageWidth = getWidth();
		int stageHeight = getHeight();
		boolean changeStageDimension = false;
		// Fits the stage to the first background model's aspect ratio and keeps one side fixed.
		// For example, a 1080x1920 stage (ratio 0.5625) with a 0.5 background keeps its height and
		// becomes 960 wide. A 0.75 background keeps the width and becomes 1440 high.
		float stageRatio = (float) stageWidth / (float) stageHeight;
		for (ElementModel model1 : elementModels) {
			if (model1 instanceof BackgroundElementModel) {
				BackgroundElementModel bkgElement = (BackgroundElementModel) model1;
				// Only the first background model found is used, because of the break below.
				float backgroundRatio = bkgElement.getWidth().getTotalPx() / bkgElement.getHeight().getTotalPx();
				if (stageRatio < backgroundRatio) {
					stageHeight = (int) (stageWidth / backgroundRatio);
					changeStageDimension = true;
				} else if (stageRatio > backgroundRatio) {
					stageWidth = (int) (stageHeight * backgroundRatio);
					changeStageDimension = true;
				}
				break;
			}
		}

		if (changeStageDimension) {
			setHeight(stageHeight);
			setWidth(stageWidth);
		}

		// Model types with no class are logged and skipped. An element whose restore throws has
		// already been added and stays on the stage unrestored.
		for (ElementModel elementModel : elementModels) {
			Class<?> c = ElementTypes.getClassForType(elementModel.getElementType());
			if (c == null) {
				Logger.error("Count not find ElementClass for type:" + elementModel.getElementType());
				continue;
			}

			Log.i("Stage", "restore type: " + elementModel.getElementType() + " restore class: " + c.getName());
			try {
				BaseElement e = createElement(c, context);
				addElementWithId(e, elementModel.getElementId());
				e.restore(elementModel, bitmapLoader, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A background element is added when none was restored, and a BlurBgElement is always
		// added, so both appear even for an empty model list.
		if (findBackgroundElement() == null) {
			BackgroundElement element = new BackgroundElement(getContext());
			addElement(element);
		}
		// add a default blur bg element
		addElement(new BlurBgElement(getContext()));

		// Reset last, because each addElement call above sets modified to true.
		modified = false;
		return true;
	}

	/**
	 * Changes themeId but not stageId.
	 */
	public boolean restoreTheme(String themeId) {
		this.themeId = themeId;
		elements.clear();
		container.removeAllViews();

		Bitmap bitmap = null;
		BackgroundElement element = new BackgroundElement(getContext());

		// The theme's wallpaper file comes first. If it is missing or cannot be decoded, the
		// system wallpaper is used. If both fail, no background element is added at all.
		if (themeId != null && !themeId.isEmpty() && !themeId.equals("NO_THEME_ID")) {
			String wallpaperFullName = FilePaths.getWallpaperPath(themeId);
			if (!TextUtils.isEmpty(wallpaperFullName)) {
				File bkgPicFile = new File(wallpaperFullName);
				if (bkgPicFile.exists()) {
					ContentResolver contentResolver = BaseApplication.getInstance().getApplicationContext().getContentResolver();
					bitmap = BitmapUtils.decodeBitmap(contentResolver, Uri.fromFile(bkgPicFile));
				}
			}
		}

		if (bitmap == null) {
			bitmap = BitmapUtils.getWallpaperBitmap();
		}
		if (bitmap != null) {
			element.setImage(bitmap);
			addElement(element);
		}

		// Adds the fixed default set of elements for a theme that has no saved model.
		addElement(new BlurBgElement(getContext()));
		addElement(new FreeLockElement(getContext()));

		addElement(new GeneralPluginElement(getContext()));
		addElement(new TextSlideElement(getContext()));

		modified = false;
		return true;
	}

	/**
	 * Always uses the (Context, int) constructor and passes the given layout. It returns null if
	 * the model or class is missing, or if construction fails. If only restore fails, the element
	 * has already been added and is returned unrestored.
	 */
	public BaseElement restoreElement(ElementModel elementModel, BitmapLoader bitmapLoader, int layout) {
		if (elementModel == null) {
			return null;
		}
		Class<?> c = ElementTypes.getClassForType(elementModel.getElementType());
		if (c == null) {
			return null;
		}
		Log.i("Stage", "restore type: " + elementModel.getElementType() + " restore class: " + c.getName());
		BaseElement e = null;
		try {
			Constructor<?> con = c.getConstructor(new Class<?>[] { Context.class, Integer.TYPE });
			e = (BaseElement) con.newInstance(context, layout);
			addElementWithId(e, elementModel.getElementId());
			e.restore(elementModel, bitmapLoader, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return e;
	}

	/**
	 * Restores the stage as a paged layout over a rendered background.
	 */
	public boolean restoreWithPage(Model model, BitmapLoader bitmapLoader) {
		// A null model is accepted: createStageBitmap then falls back to the wallpaper. It returns
		// false only when no background bitmap can be had.
		elements.clear();
		container.removeAllViews();
		Context context = getContext();

		// Cleared first so that the bitmap rendered next replaces the cached one. Passing true
		// also skips the cache read.
		BitmapUtils.clearStageBitmapCache();
		Bitmap bitmap = createStageBitmap(context, model, bitmapLoader, true);
		if (bitmap == null) {
			return false;
		}
		BackgroundElement element = new BackgroundElement(context);
		element.setImage(bitmap);
		addElement(element);
		// The blur element is on by default and reuses the same background bitmap.
		if (PreferenceHelper.getBoolean2("PREFERENCE_KEY_BKG_BLUR", true)) {
			BlurBgElement blurElement = findBlurBackgroundElement();
			if (blurElement == null) {
				blurElement = new BlurBgElement(getContext(), true);
				addElement(blurElement);
			}
			blurElement.setImage(bitmap);
		}

		StageModel stageModel = (StageModel) model;
		// Text
		TextSlideElement txtElement = null;
		// The text and plugin elements are built from the models of types 4 and 133 but never
		// added to this stage. The PagedElement below is given them instead. Only the text element
		// is attached to the stage.
		if (stageModel != null && stageModel.getElementModelByType(4) != null) {
			txtElement = new TextSlideElement(context);
			txtElement.attachStage(this);
			txtElement.restore(stageModel.getElementModelByType(4), bitmapLoader, this);
		}
		GeneralPluginElement pluginEl = null;
		if (stageModel != null && stageModel.getElementModelByType(133) != null) {
			pluginEl = new GeneralPluginElement(context);
			pluginEl.restore(stageModel.getElementModelByType(133), bitmapLoader, this);
		}

		// Get lockType for stageType
		int lockType = DiyLauncher.getCurrentLockElementType();
		// The selector type is passed to the lock element's constructor and also picks the name of
		// the model file.
		int lockSelector = DiyLauncher.getLockElementSelectorType();

		LockElement lockEl = null;
		// The lock element's model is read from a JSON file. If construction fails, lockEl stays
		// null; if reading or restore fails, the element is passed on unrestored.
		if (lockType == 36 || lockType == 32 || lockType == 37 || lockType == 38) {
			String name = DiyLauncher.getLockElementModelPath(lockType);
			String fileName = name + FilePaths.getStickyModelFileName(DiyLauncher.getLockElementSelectorType());
			Gson gson = new Gson();
			Class<? extends ElementModel> clazz = DiyLauncher.getLockElementModelClass(lockType);
			try {
				lockEl = (LockElement) ElementTypes.getClassForType(lockType).getConstructor(Context.class, Integer.TYPE)
						.newInstance(getContext(), lockSelector);
				FileReader reader = new FileReader(new File(fileName));
				ElementModel lockModel;
				try {
					lockModel = gson.fromJson(reader, clazz);
				} finally {
					reader.close();
				}
				lockEl.restore(lockModel, new BitmapLoader(name), this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The only element added here besides the background and blur elements. It takes the text,
		// plugin and lock elements, any of which may be null, and is sized to the stage.
		PagedElement pageEl = new PagedElement(context, txtElement, pluginEl, lockEl, new WeatherAndNewsElement(getContext()), getWidth(),
				getHeight());
		addElement(pageEl);

		modified = false;
		return true;
	}

	/**
	 * Restores the elements without adjusting the stage dimension.
	 */
	public boolean restoreSimpleModel(Model model, BitmapLoader bitmapLoader) {
		// Same loop as restoreFromModel, but it neither resizes the stage nor adds the default
		// background and blur elements.
		if (model == null) {
			return false;
		}

		elements.clear();
		container.removeAllViews();

		StageModel stageModel = (StageModel) model;
		stageId = stageModel.getThemeID();
		LinkedList<ElementModel> elementModels = stageModel.getElementModels();
		if (elementModels == null) {
			return false;
		}

		for (ElementModel elementModel : elementModels) {
			Class<?> c = ElementTypes.getClassForType(elementModel.getElementType());
			if (c == null) {
				Logger.error("Count not find ElementClass for type:" + elementModel.getElementType());
				continue;
			}
			Log.i("Stage", "restore type: " + elementModel.getElementType() + " restore class: " + c.getName());

			try {
				BaseElement e = createElement(c, context);
				addElementWithId(e, elementModel.getElementId());
				e.restore(elementModel, bitmapLoader, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		modified = false;
		return true;
	}

	/**
	 * Lock elements (pattern, text and image password) also take their layout, the selected lock
	 * layout.
	 */
	private static BaseElement createElement(Class<?> c, Context context) throws Exception {
		// The single-Context constructor is tried first. Only a NoSuchMethodException leads to the
		// (Context, int) constructor with the current lock selector. Any other exception reaches
		// the caller.
		try {
			return (BaseElement) c.getConstructor(Context.class).newInstance(context);
		} catch (NoSuchMethodException e) {
			Constructor<?> con = c.getConstructor(Context.class, Integer.TYPE);
			return (BaseElement) con.newInstance(context, DiyLauncher.getLockElementSelectorType());
		}
	}

	public void refreshContainer() {
		container.refresh();
	}

	/**
	 * Moves the file at oldBkgPath to this stage's background path. It does nothing when there is
	 * no background element, when that element uses a custom image, or when the old file does not
	 * exist. A failed rename is only logged.
	 */
	public void reuseBackground(String oldBkgPath) {
		BackgroundElement backgroundElement = findBackgroundElement();
		if (backgroundElement == null || backgroundElement.isCustomImage()) {
			return;
		}
		String bkgPath = FilePaths.getThemeBkgPath(stageId);
		File oldBkgFile = new File(oldBkgPath);
		if (oldBkgFile.exists()) {
			Log.v("Stage", "reuse bg image...");
			if (!oldBkgFile.renameTo(new File(bkgPath))) {
				Log.e("Stage", "reuseBackgroundImageIfAvailable, rename failed");
			}
		}
	}

	/**
	 * Builds a StageModel from the elements in list order. modelClasses holds one class name for
	 * each saved model, in the same order.
	 */
	public Model save(BitmapCache2 bitmapCache, Set<Integer> typefaceIndexSet) {
		StageModel model = new StageModel();
		LinkedList<ElementModel> models = new LinkedList<ElementModel>();
		ArrayList<String> modelClasses = new ArrayList<String>();

		for (BaseElement element : elements) {
			if (element instanceof BlurBgElement) {
				// BlurBgElement is not saved.
				continue;
			}
			Model m = element.save(bitmapCache, typefaceIndexSet);
			if (m == null) {
				// Elements such as the shade keep no model.
				continue;
			}
			models.add((ElementModel) m);
			// Recorded so that each model can be matched with its concrete class, since models
			// holds them only as ElementModel.
			modelClasses.add(m.getClass().getName());
		}

		model.setModelClasses(modelClasses);
		model.setElementModels(models);
		model.setThemeID(stageId);
		// The image paths are the cache keys after every element's save has run, so the loop must
		// come first.
		model.setImagePaths(bitmapCache.getKeys());
		model.setTypefaceIndexSet(typefaceIndexSet);
		// Clears only the stage's own flag. The elements' flags are left as they are, unlike
		// setModified(false).
		modified = false;
		return model;
	}

	/**
	 * Returns null and writes nothing when stageId is empty. Otherwise it adds two bitmaps to the
	 * cache: a scaled snapshot of the container and a blurred copy of it.
	 */
	public BitmapCache2 saveSnapshot(BitmapCache2 bitmapCache) {
		Bitmap snapshot = null;
		String path = null;
		if (TextUtils.isEmpty(stageId)) {
			return null;
		}
		View view = getContainer();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		snapshot = view.getDrawingCache();
		if (snapshot != null) {
			int newWidth = 480;
			// Scales to a fixed width of 480 and keeps the aspect ratio. For example, 1080x1920
			// gives 480 x (480 x 1.777...) = 480x853 after truncation.
			int newHeight = (int) ((float) newWidth * ((float) snapshot.getHeight() * 1.0f / (float) snapshot.getWidth()));
			Bitmap scaledSnapshot = Bitmap.createScaledBitmap(snapshot, newWidth, newHeight, true);
			path = FilePaths.getSnapshotPath(stageId);
			bitmapCache.addBitmapWithFlag(scaledSnapshot, path, false);

			// The blurred copy is made from the scaled bitmap, not the full-size snapshot.
			Bitmap blurSnapshot = BitmapUtils.blur(scaledSnapshot, 0.5f);

			path = FilePaths.getSmallSnapshotPath(stageId);
			bitmapCache.addBitmapWithFlag(blurSnapshot, path, false);
			view.setDrawingCacheEnabled(false);
			view.destroyDrawingCache();
		}
		return bitmapCache;
	}

	public void onScreenOn() {
		for (BaseElement element : elements) {
			element.screenOn();
		}
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setListener(StageListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a false value spreads to the elements. Passing true sets just the stage's own flag.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
		if (!modified) {
			for (BaseElement element : elements) {
				element.setModified(false);
			}
		}
	}

	/**
	 * Repeating the current state is a no-op, so neither the elements nor the container mode are
	 * touched again.
	 */
	public void setState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		// State 0 selects container mode 1. Any other state selects mode 0.
		boolean cacheEnabled = this.state != 0 ? true : false;
		container.setMode(cacheEnabled ? 0 : 1);
		for (BaseElement element : elements) {
			element.onStateChanged(this.state);
		}
	}

	/**
	 * Both ids get the same value, and getThemeId returns stageId.
	 */
	public void setThemeId(String themeId) {
		this.stageId = themeId;
		this.themeId = themeId;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void addElement(BaseElement element) {
		addElementWithId(element, -1);
	}

	/**
	 * If the view has no layout params yet, it gets WRAP_CONTENT in both directions. A negative id
	 * means a fresh id is assigned.
	 */
	public void addElementWithId(BaseElement element, int elementId) {
		ViewGroup.LayoutParams lp = element.getElementView().getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		addElementWithParams(element, lp, elementId);
	}

	public void addElementWithParams(BaseElement element, ViewGroup.LayoutParams params, int elementId) {
		// Only one plugin-type element may exist. Any existing one is removed before the insert
		// index is computed, so that index reflects the list after the removal.
		if (ElementTypeChecker.isPluginType(element.getElementType())) {
			BaseElement oldElement = findPluginElement();
			if (oldElement != null) {
				removeElement(oldElement);
			}
		}

		// The element goes after all elements of equal or lower z-order.
		int index = findInsertIndex(element);
		elements.add(index, element);

		// A given id is used as is, without a duplicate check. Restored elements keep their saved
		// ids this way.
		if (elementId >= 0) {
			element.setElementId(elementId);
		} else {
			assignElementId(element);
		}

		ElementView view = element.getElementView();
		// The view is inserted at the same index as the element, which keeps the container's child
		// order the same as the list.
		container.addView(view, index, params);
		view.setOffsetX(element.getPreferredX(getWidth()));
		view.setOffsetY(element.getPreferredY(getHeight()));
		update(element);
		// The new element gets the current state straight away, so it matches elements added
		// earlier even though setState will not repeat that state.
		element.onStateChanged(state);
		element.attachStage(this);
		if (listener != null) {
			listener.onElementAdded(element);
		}
		modified = true;
	}

	/**
	 * Adding the notification bar also removes any BatteryElement. If a bar already exists,
	 * nothing changes.
	 */
	public void ensureNotificationBar() {
		NotificationBarElement bar = findNotificationBar();
		if (bar == null) {
			addElement(new NotificationBarElement(getContext()));
			BatteryElement batteryElement = findBatteryElement();
			if (batteryElement != null) {
				removeElement(batteryElement);
			}
		}
	}

	/**
	 * Moves the element to the first index of its z-order group. Because the element itself
	 * belongs to that group, the new index is never after the old one, so removing the element
	 * first does not shift the target index.
	 */
	public void moveElement(BaseElement element) {
		int oldIndex = elements.indexOf(element);
		if (oldIndex == -1) {
			return;
		}

		int newIndex = findZOrderGroupStart(element);
		if (oldIndex != newIndex) {
			elements.remove(oldIndex);
			elements.add(newIndex, element);

			ElementView view = element.getElementView();
			container.removeView(view);
			container.addView(view, newIndex);
			modified = true;
		}
	}

	public void release() {
		destroy();
	}

	/**
	 * Leaves any element with an id of 0 or more untouched. For example, with ids 0, 1 and 3 in
	 * use and nextElementId at 0, the loop tries 0 and 1, gives 2, and leaves nextElementId at 3.
	 */
	public final void assignElementId(BaseElement element) {
		if (element.getElementId() >= 0) {
			return;
		}

		boolean used;
		do {
			used = false;
			for (BaseElement e : elements) {
				if (e.getElementId() == nextElementId) {
					used = true;
					break;
				}
			}

			if (!used) {
				element.setElementId(nextElementId);
			}

			nextElementId++;
		} while (used);
	}

	public Context getContext() {
		return context;
	}

	public void setElementLayer(BaseElement element, int layer) {
		ElementView elementView;
		if (element != null) {
			elementView = element.getElementView();
			container.setLayer(elementView, layer);
		}
	}

	/**
	 * Returns a copy of the container drawing with the views of types 133, 4 and 32 hidden, or
	 * null if no drawing cache could be built.
	 */
	public Bitmap captureThumbnail() {
		View containerView = getContainer();
		BaseElement pluginElement = this.findElementByType(133);
		View pluginView = null;
		if (pluginElement != null) {
			pluginView = pluginElement.getElementView();
		}
		BaseElement textElement = this.findElementByType(4);
		View textView = null;
		if (textElement != null) {
			textView = textElement.getElementView();
		}

		BaseElement patternElement = this.findElementByType(32);
		View patternView = null;
		if (patternElement != null) {
			patternView = patternElement.getElementView();
		}

		if (pluginView != null) {
			pluginView.setVisibility(View.GONE);
		}

		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
		if (patternView != null) {
			patternView.setVisibility(View.GONE);
		}

		containerView.setDrawingCacheEnabled(true);
		containerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		containerView.buildDrawingCache();
		Bitmap bitmap = containerView.getDrawingCache();
		if (bitmap != null) {
			// Copied to a mutable RGB_565 bitmap, because the cache bitmap is released by
			// destroyDrawingCache just below.
			bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		}
		containerView.destroyDrawingCache();
		containerView.setDrawingCacheEnabled(false);

		// The hidden views are set back to VISIBLE, whatever their visibility was before.
		if (pluginView != null) {
			pluginView.setVisibility(View.VISIBLE);
		}

		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}
		if (patternView != null) {
			patternView.setVisibility(View.VISIBLE);
		}

		return bitmap;
	}

	/**
	 * With isNeedThumb false, a cached bitmap is returned if present. With true, the bitmap is
	 * always rebuilt. Any non-null result replaces the cache.
	 */
	public static Bitmap createStageBitmap(Context context, final Model model, BitmapLoader bitmapLoader, boolean isNeedThumb) {
		Bitmap bitmap = null;
		if (!isNeedThumb) {
			bitmap = BitmapUtils.getCachedStageBitmap();
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Uses the system wallpaper when no theme is applied, when the applied wallpaper id is
		// "desktop-wallpaper", or when there is no model.
		if (ThemeManager.getAppliedThemeId().isEmpty() || ThemeManager.getAppliedWallpaperId().equals("desktop-wallpaper") || model == null) {
			bitmap = BitmapUtils.getWallpaperBitmap();
		} else {
			// A theme id containing "wallpaper-" means the bitmap is decoded from the applied
			// wallpaper's file. If that file is missing, the result is null and nothing is cached.
			if (ThemeManager.getAppliedThemeId().contains("wallpaper-")) {
				String wallpaperPath = FilePaths.getWallpaperPath(ThemeManager.getAppliedWallpaperId());
				if (!TextUtils.isEmpty(wallpaperPath)) {
					File bkgPicFile = new File(wallpaperPath);
					if (bkgPicFile.exists()) {
						ContentResolver contentResolver = BaseApplication.getInstance().getApplicationContext().getContentResolver();
						bitmap = BitmapUtils.decodeBitmap(contentResolver, Uri.fromFile(bkgPicFile));
					}
				}
			} else {
				// Any other theme has its model's elements rendered with the snapshot filter on.
				bitmap = Stage.renderElementsBitmap(context, model, bitmapLoader);
			}
		}

		if (bitmap != null) {
			BitmapUtils.cacheStageBitmap(bitmap);
		}
		return bitmap;
	}

	public static Bitmap renderElementsBitmap(Context context, final Model model, BitmapLoader bitmapLoader) {
		return renderElements(context, model, bitmapLoader, true);
	}

	/**
	 * Builds a throwaway Stage off-screen, draws it once and releases it. It returns null for a
	 * null model or a null element list.
	 */
	public static Bitmap renderElements(Context context, final Model model, BitmapLoader bitmapLoader, boolean isUsedForSnapshot) {
		Bitmap bitmap = null;
		View containerView = null;

		if (model == null) {
			return bitmap;
		}

		StageModel stageModel = (StageModel) model;
		LinkedList<ElementModel> models = stageModel.getElementModels();
		if (models == null) {
			return bitmap;
		}

		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();

		int stageWidth = width;
		int stageHeight = height;
		boolean changeStageDimension = false;
		// Same aspect-ratio fit as restoreFromModel, but starting from the screen size instead of
		// an existing stage's size.
		float stageRatio = (float) stageWidth / (float) stageHeight;
		for (ElementModel elementModel : models) {
			if (elementModel instanceof BackgroundElementModel) {
				BackgroundElementModel model1 = (BackgroundElementModel) elementModel;
				float backgroundRatio = model1.getWidth().getTotalPx() / model1.getHeight().getTotalPx();
				if (stageRatio < backgroundRatio) {
					stageHeight = (int) (width / backgroundRatio);
					changeStageDimension = true;
				} else if (stageRatio > backgroundRatio) {
					stageWidth = (int) (stageHeight * backgroundRatio);
					changeStageDimension = true;
				}
				break;
			}
		}

		Stage stage;
		if (changeStageDimension) {
			stage = new Stage(context, stageWidth, stageHeight);
		} else {
			stage = new Stage(context, width, height);
		}

		for (ElementModel elementModel : models) {
			int elementType = elementModel.getElementType();
			// Skips types 133 and 4 and every type with bit 0x20 set. For example, 32 (0x20) and
			// 36 (0x24) are both skipped.
			if (isUsedForSnapshot) {
				if (elementType == 133 || elementType == 4
						|| ((elementType & 0x20) != 0)) {
					continue;
				}
			}
			Class<?> c = ElementTypes.getClassForType(elementModel.getElementType());
			if (c == null) {
				Logger.error("Count not find ElementClass for type:" + elementModel.getElementType());
				continue;
			}

			try {
				// Elements are added to the temporary stage, not to this one, and a failing
				// element is logged and skipped.
				BaseElement e = createElement(c, context);
				stage.addElementWithId(e, elementModel.getElementId());
				e.restore(elementModel, bitmapLoader, stage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The container is always measured with the screen size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		containerView = stage.getContainer();
		containerView.measure(widthSpec, heightSpec);
		containerView.layout(0, 0, containerView.getMeasuredWidth(), containerView.getMeasuredHeight());
		containerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		containerView.buildDrawingCache();
		bitmap = containerView.getDrawingCache();
		if (bitmap != null) {
			// Copied so that the result outlives destroyDrawingCache and the stage release below.
			bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
		}
		containerView.destroyDrawingCache();

		// Destroys and removes every element of the temporary stage.
		stage.release();
		return bitmap;
	}

	/**
	 * With isNeedThumb false and a cached bitmap present, the callback runs at once on the calling
	 * thread. Otherwise the theme is loaded off the main thread and the bitmap is created and
	 * delivered on the main thread.
	 */
	public static void loadThemeBitmap(final Context context, final ElementStore.ResultCallback<Bitmap> callback, final boolean isNeedThumb) {
		if (!isNeedThumb) {
			Bitmap bitmap = BitmapUtils.getCachedStageBitmap();
			if (bitmap != null) {
				if (callback != null) {
					callback.onResult(bitmap);
				}
				return;
			}
		}
		// The applied theme id is read on the calling thread when the chain is built. An empty id
		// or "NO_THEME_ID" gives a null model.
		Observable.just(ThemeManager.getAppliedThemeId()).map(new Func1<String, StageModel>() {
			@Override
			public StageModel call(String themeId) {
				StageModel stageModel = null;
				if (TextUtils.isEmpty(themeId) || themeId.equals("NO_THEME_ID")) {
					return null;
				}

				ThemeManager manager = ThemeManager.getInstance();
				ThemeModel themeModel = manager.loadThemeById(themeId);
				if (themeModel != null) {
					stageModel = themeModel.getStageModel();
				}
				return stageModel;
			}
		}).map(new Func1<StageModel, Pair<StageModel, BitmapLoader>>() {
			@Override
			public Pair<StageModel, BitmapLoader> call(StageModel stageModel) {
				// A missing model becomes a pair of nulls, which createStageBitmap turns into the
				// wallpaper fallback.
				if (stageModel == null) {
					return Pair.create(null, null);
				}
				return Pair.create(stageModel, new BitmapLoader(FilePaths.getThemeDir(stageModel.getThemeID())));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Pair<StageModel, BitmapLoader>, Bitmap>() {
			@Override
			public Bitmap call(Pair<StageModel, BitmapLoader> pair) {
				// Runs on the main thread because observeOn comes before this step, so the view
				// measuring and drawing happen there.
				return createStageBitmap(context, pair.first, pair.second, true);
			}
		}).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Bitmap, Bitmap>() {
			@Override
			public Bitmap call(Bitmap bitmap) {
				if (callback != null) {
					callback.onResult(bitmap);
				}
				return bitmap;
			}
		}).subscribe();
	}

	/**
	 * Returns the first element of type 8, cast to BackgroundElement.
	 */
	public BackgroundElement findBackgroundElement() {
		for (BaseElement element : elements) {
			if (element.getElementType() == 8) {
				return (BackgroundElement) element;
			}
		}
		return null;
	}

	public BatteryElement findBatteryElement() {
		for (BaseElement element : elements) {
			// The type must match and the class check must pass, so an element of type 130 that is
			// not a BatteryElement is ignored.
			if (element.getElementType() == 130 && element instanceof BatteryElement) {
				return (BatteryElement) element;
			}
		}
		return null;
	}

	public BlurBgElement findBlurBackgroundElement() {
		for (BaseElement element : elements) {
			if (element.getElementType() == 259) {
				return (BlurBgElement) element;
			}
		}
		return null;
	}

	/**
	 * Returns the first match in z-order, or null.
	 */
	public BaseElement findElementByType(int type) {
		for (BaseElement element : elements) {
			if (element.getElementType() == type) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Returns the live list itself, so changes through it bypass the container and the listener.
	 */
	public LinkedList<BaseElement> getElements() {
		return elements;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Assumes the list is sorted by z-order. For z-orders [0, 0, 2, 5] and a new element with
	 * z-order 2, it returns 3, after the existing 2.
	 */
	public final int findInsertIndex(BaseElement element) {
		int index = 0;
		while (index < elements.size() && elements.get(index).getZOrder() <= element.getZOrder()) {
			++index;
		}
		return index;
	}

	/**
	 * For z-orders [0, 0, 2, 2, 5] and z-order 2, it returns 2. If no element shares the z-order,
	 * it returns the list size.
	 */
	public final int findZOrderGroupStart(BaseElement element) {
		int index = 0;
		while (index < elements.size() && elements.get(index).getZOrder() != element.getZOrder()) {
			++index;
		}
		return index;
	}

	public BaseElement findPluginElement() {
		for (BaseElement element : elements) {
			if (ElementTypeChecker.isPluginType(element.getElementType())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Null is ignored. Layout is updated before position.
	 */
	public void update(BaseElement element) {
		if (element != null) {
			ElementView view = element.getElementView();
			container.updateLayout(view);
			container.updatePosition(view);
		}
	}

	public NotificationBarElement findNotificationBar() {
		for (BaseElement element : elements) {
			if (element.getElementType() == 132 && element instanceof NotificationBarElement) {
				return (NotificationBarElement) element;
			}
		}
		return null;
	}

	public ElementViewContainer getContainer() {
		return container;
	}

	public int getState() {
		return state;
	}

	/**
	 * Returns stageId, not the themeId field, so it reflects the id that was restored or set last.
	 */
	public String getThemeId() {
		return stageId;
	}

	public int getWidth() {
		return width;
	}
}
