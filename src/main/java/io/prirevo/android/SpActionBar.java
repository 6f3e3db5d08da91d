/*
 * Drives the app's support action bar from native code through static methods, most of them
 * suffixed __N. Each setter checks the shared actionBar, does any bitmap loading or resource
 * lookup on the calling thread, and posts the actual ActionBar change to the UI thread through the
 * activity's runOnUiThread. Static fields hold state across calls: the current native bar handle,
 * the color and image background drawables, the alpha, which background mode is active, and the
 * menu items paired with their native references. setItemProperties__N installs a LayoutInflater
 * factory that styles menu item views as they are inflated. Home icon selection is reported back
 * to native code with the stored handle.
 */
package io.prirevo.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

public class SpActionBar {
	/**
	 * Values for the background mode flag and for the argument of setBackgroundDrawable: true
	 * selects colorBackgroundDrawable, false selects bitmapBackgroundDrawable.
	 */
	private static final boolean COLOR_BACKGROUND = true;
	private static final boolean IMAGE_BACKGROUND = false;

	public static ActionBar actionBar;
	public static Menu actionMenu;
	private static int initialMenuItemTextColor;
	private static float initialMenuItemTextSize;

	private static TextView menuItemProperties;
	private static AndroidUI androidUI = new AndroidUI();
	/**
	 * Native handle of the bar currently being configured; it is passed back unchanged when the
	 * home icon is selected.
	 */
	private static long currentActionBarRef = 0;

	private static BitmapDrawable bitmapBackgroundDrawable = null;
	private static ColorDrawable colorBackgroundDrawable = null;

	/**
	 * Menu items paired with their native references, in the order setMenuItems__N(long[]) added
	 * them; getItemCount reports its size.
	 */
	public static Vector<SpActionMenuItem> menuItems = new Vector<SpActionMenuItem>();
	public static ArrayList<SpSearchBar> searchItems = new ArrayList<SpSearchBar>();
	/**
	 * Last visibility applied on the UI thread, not the last one requested.
	 */
	private static boolean isVisible = false;
	public static int actionbarIconId = 0;
	public static int actionbarLogoId = 0;
	private static String actionBarImagePath = null;
	/**
	 * Kept as a 0..1 fraction and scaled to 0..255 when a drawable is updated, so drawables
	 * created later get the same opacity.
	 */
	private static float actionbarAlpha = 1f;
	private static boolean enabled = true;
	/**
	 * Records which drawable the bar showed last, so that alpha changes and color updates know
	 * whether to repaint.
	 */
	private static boolean useColorBackground = COLOR_BACKGROUND;

	public static void resetBackground() {
		// Only flips the mode back without repainting; the next setBackGroundColor__N call then
		// paints the color even if an image was showing.
		useColorBackground = COLOR_BACKGROUND;
	}

	public static void setActionBarRef__N(long actionBarRef) {
		// Drawables are dropped so that a new bar does not reuse the previous bar's backgrounds; a
		// later alpha or color call starts from an empty state.
		currentActionBarRef = actionBarRef;
		bitmapBackgroundDrawable = null;
		colorBackgroundDrawable = null;
	}

	public static void setHideOnContentScroll__N(final boolean hideOnContentScroll) {
		// Only applied on Lollipop and later; on older versions the call does nothing.
		if (actionBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setHideOnContentScrollEnabled(hideOnContentScroll);
				}
			});
		}
	}

	public static void setBackGroundImage__N(String imagePath) {
		if (actionBar != null) {
			// The previous image and its path are cleared before loading, so a failed load leaves
			// no image behind.
			bitmapBackgroundDrawable = null;
			actionBarImagePath = null;
			Bitmap bgBitmap = SpratAndroidActivity.getInstance().getBitmap(imagePath);
			if (bgBitmap != null) {
				actionBarImagePath = imagePath;
				bitmapBackgroundDrawable = new BitmapDrawable(SpratAndroidActivity.getInstance().getResources(), bgBitmap);
				// The cast truncates, e.g. alpha 0.5 gives 127, not 128.
				bitmapBackgroundDrawable.setAlpha((int) (actionbarAlpha * 255));
				setBackgroundDrawable(IMAGE_BACKGROUND);
			} else
				if (colorBackgroundDrawable != null) {
					colorBackgroundDrawable.setAlpha((int) (actionbarAlpha * 255));
					setBackgroundDrawable(COLOR_BACKGROUND);
				}
		}
	}

	public static void setBackGroundColor__N(int color) {
		if (actionBar != null) {
			// Swap the red and blue channels and force full opacity
			int alphaValue = 0xFF000000;
			// Example: 0x112233 gives red 0x11, blue 0x330000 and green 0x2200, combining to
			// 0xFF332211.
			int redChannel = (color & 0x00FF0000) >> 0x10;
			int blueChannel = (color & 0x000000FF) << 0x10;
			int greenChannel = (color & 0x0000FF00);
			int colorWithAlpha = alphaValue | redChannel | blueChannel | greenChannel;

			// A single ColorDrawable is reused and recolored, so setAlpha__N and later color calls
			// act on the same object the bar holds.
			if (colorBackgroundDrawable == null)
				colorBackgroundDrawable = new ColorDrawable(colorWithAlpha);
			colorBackgroundDrawable.setColor(colorWithAlpha);
			colorBackgroundDrawable.setAlpha((int) (actionbarAlpha * 255));
			// While an image background is active, the new color is only stored and shown once
			// color mode is selected again.
			if (useColorBackground)
				setBackgroundDrawable(COLOR_BACKGROUND);
		}
	}

	private static void setBackgroundDrawable(final boolean useColorBackground) {
		// The runnable reads the parameter, not the field, so the drawable chosen is fixed at call
		// time even though the field is written after the post.
		SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (useColorBackground)
					actionBar.setBackgroundDrawable(colorBackgroundDrawable);
				else
					actionBar.setBackgroundDrawable(bitmapBackgroundDrawable);
			}
		});
		SpActionBar.useColorBackground = useColorBackground;
	}

	public static void setAlpha__N(float alpha) {
		// Stored even when no bar exists, so the alpha applies to drawables created later.
		actionbarAlpha = alpha;
		if (colorBackgroundDrawable != null)
			colorBackgroundDrawable.setAlpha((int) (actionbarAlpha * 255));
		if (bitmapBackgroundDrawable != null)
			bitmapBackgroundDrawable.setAlpha((int) (actionbarAlpha * 255));
		// Reapplies the current mode to a bar that exists. If no drawable exists for that mode, the
		// bar gets a null background.
		if (actionBar != null)
			setBackgroundDrawable(useColorBackground);
	}
	public static void setOverlay__N(boolean overlay) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        // The activity reads this flag; below Lollipop the request is ignored.
	        SpratAndroidActivity.getInstance().overlayEnabled = overlay;
	    }
	}

	public static void setHomeAsUpIndicator__N(String imagePath) {
		if (actionBar != null) {
			// Paths with this prefix always go to the bitmap branch below, never to the resource
			// lookup.
			boolean fromNetwork = false;
			if (imagePath.startsWith("temp_adwnMx_"))
				fromNetwork = true;
			// Packaged drawables are looked up by resource name unless running in the emulator
			// mode that is not the scanner emulator; that mode and prefixed paths load a bitmap
			// and resize it instead.
			if (!fromNetwork && (!SpratAndroidActivity.getInstance().isemulator == true || SpratAndroidActivity.getInstance().isScannerEmulator)) {
				if (imagePath.length() > 0) {
					if (imagePath.contains("."))
						imagePath = imagePath.substring(0, imagePath.indexOf('.'));
					imagePath = imagePath.toLowerCase();
					final Context context = SpratAndroidActivity.getInstance();
					final int id = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());
					// getIdentifier returns 0 when no drawable has that name; the indicator is
					// then left unchanged.
					if (id != 0) {
						SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								try {
									actionBar.setHomeAsUpIndicator(id);
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else
					SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							actionBar.setHomeAsUpIndicator(0);
						}
					});
			} else {
				// If loading or resizing yields null, the indicator stays as it was.
				Bitmap bmp = SpratAndroidActivity.getInstance().getBitmap(imagePath);
				Bitmap iconBitmap = SpratAndroidActivity.getInstance().resizeActionbarBitmap(imagePath, bmp);
				if (iconBitmap != null) {
					final BitmapDrawable upDrawable = new BitmapDrawable(iconBitmap);
					SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							actionBar.setHomeAsUpIndicator(upDrawable);
						}
					});
				}
			}
		}
	}

	public static void setIcon__N(String imagePath) {
		if (actionBar != null) {
			boolean fromNetwork = false;
			// Same source choice as setHomeAsUpIndicator__N, but here an empty path does nothing.
			if (imagePath.startsWith("temp_adwnMx_"))
				fromNetwork = true;
			if (!fromNetwork && (!SpratAndroidActivity.getInstance().isemulator == true || SpratAndroidActivity.getInstance().isScannerEmulator)) {
				if (imagePath.length() > 0) {
					if (imagePath.contains("."))
						imagePath = imagePath.substring(0, imagePath.indexOf('.'));
					imagePath = imagePath.toLowerCase();
					final Context context = SpratAndroidActivity.getInstance();
					final int id = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());
					if (id != 0) {
						SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								try {
									// Logo display is turned off first so that the icon, not a
									// logo, is shown.
									actionBar.setDisplayUseLogoEnabled(false);
									actionBar.setIcon(id);
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						});
						// Only the resource branch records the id; bitmap icons leave
						// actionbarIconId at its previous value.
						actionbarIconId = id;
					}
				}
			} else {
				Bitmap bmp = SpratAndroidActivity.getInstance().getBitmap(imagePath);
				Bitmap iconBitmap = SpratAndroidActivity.getInstance().resizeActionbarBitmap(imagePath, bmp);
				if (iconBitmap != null) {
					final BitmapDrawable iconDrawable = new BitmapDrawable(iconBitmap);
					SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							actionBar.setDisplayUseLogoEnabled(false);
							actionBar.setIcon(iconDrawable);
						}
					});
				}
			}
		}
	}

	public static void setLogo__N(String imagePath) {
		if (actionBar != null) {
			boolean fromNetwork = false;
			if (imagePath.startsWith("temp_adwnMx_"))
				fromNetwork = true;
			if (!fromNetwork && (!SpratAndroidActivity.getInstance().isemulator == true || SpratAndroidActivity.getInstance().isScannerEmulator)) {
				if (imagePath.length() > 0) {
					if (imagePath.contains("."))
						imagePath = imagePath.substring(0, imagePath.indexOf('.'));
					imagePath = imagePath.toLowerCase();
					final Context context = SpratAndroidActivity.getInstance();
					final int id = context.getResources().getIdentifier(imagePath, "drawable", context.getPackageName());
					if (id != 0) {
						SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
							public void run() {
								try {
									// Mirrors setIcon__N: logo display is turned on before the
									// logo is set; only resource logos update actionbarLogoId.
									actionBar.setDisplayUseLogoEnabled(true);
									actionBar.setLogo(id);
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								}
							}
						});
						actionbarLogoId = id;
					}
				}
			} else {
				Bitmap logoBitmap = SpratAndroidActivity.getInstance().getBitmap(imagePath);
				logoBitmap = SpratAndroidActivity.getInstance().resizeActionbarBitmap(imagePath, logoBitmap);
				if (logoBitmap != null) {
					final BitmapDrawable logoDrawable = new BitmapDrawable(logoBitmap);
					SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							actionBar.setDisplayUseLogoEnabled(true);
							actionBar.setLogo(logoDrawable);
						}
					});
				}
			}
		}
	}

	public static void setTitle__N(final String title) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setTitle(title);
				}
			});
		}
	}

	public static void setSubtitle__N(final String subtitle) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setSubtitle(subtitle);
				}
			});
		}
	}

	public static void setItemProperties__N(final int color, final float size, final boolean textSizeChanged,
	        final boolean textColorChanged, final String itemFontName, final String itemFontFamilyName,
	        final boolean italic, final boolean bold) {
		if (actionBar != null) {
			try {
				LayoutInflater inflater = SpratAndroidActivity.getInstance().getLayoutInflater();
				// Allow the inflater's factory to be replaced
				Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
				field.setAccessible(true);
				field.setBoolean(inflater, false);
				// The factory is kept on the activity as well as set on the inflater below.
				SpratAndroidActivity.getInstance().mFactory = new LayoutInflater.Factory() {

					@Override
					public View onCreateView(String name, final Context context, AttributeSet attrs) {
						View view = null;
						// Action bar and icon menu item views are created by the inflater and are
						// TextViews themselves, so they are styled directly before being returned.
						if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")
						        || name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")
							|| name.equalsIgnoreCase("android.support.v7.view.menu.ActionMenuItemView")) {
							try {
								LayoutInflater li = LayoutInflater.from(context);
								view = li.createView(name, null, attrs);
								final TextView menuItemProperties = (TextView) view;
								// A size of zero or less is ignored even when textSizeChanged is
								// set.
								if (textSizeChanged && size > 0) {
									menuItemProperties.setTextSize(size);
								}
								if (textColorChanged) {
									// Same red and blue swap with full opacity as the background
									// color.
									int alphaValue = 0xFF << 24;
									int redChannel = (color & 0x00FF0000) >> 0x10;
									int blueChannel = (color & 0x000000FF) << 0x10;
									int greenChannel = (color & 0x0000FF00);
									int colorWithAlpha = alphaValue | redChannel | blueChannel | greenChannel;
									menuItemProperties.setTextColor(colorWithAlpha);
								}
								if (itemFontName != null) {
									Typeface tf = SpratAndroidActivity.getInstance().getFont(itemFontName,
									        itemFontFamilyName, italic, bold);
									menuItemProperties.setTypeface(tf);
								}
							} catch (InflateException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						} else
							if (name.equalsIgnoreCase("android.support.v7.view.menu.ListMenuItemView")
							        || name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
								try {
									Class<?>[] constructorSignature = { Context.class, AttributeSet.class,
									        };
									Class<? extends ViewGroup> clazz;
									clazz = context.getClassLoader().loadClass(name).asSubclass(ViewGroup.class);
									Constructor<? extends ViewGroup> constructor = clazz
									        .getConstructor(constructorSignature);

									view = constructor.newInstance(context, attrs);

									final View finalView = view;
									// Styling is posted to run later, after the current inflation
									// pass, once the view's children exist.
									Handler handler = new Handler();
									handler.post(new Runnable() {

										@Override
										public void run() {
											// Only leaf views are returned, and only the TextViews
											// among them are restyled.
											final List<View> children = getAllChildren((ViewGroup) finalView);
											for (int i = 0; i < children.size(); i++) {
												View child = children.get(i);
												if (child instanceof TextView) {
													if (textSizeChanged && size > 0) {
														((TextView) child).setTextSize(size);
													}
													if (textColorChanged) {
														int alphaValue = 0xFF << 24;
														int redChannel = (color & 0x00FF0000) >> 0x10;
														int blueChannel = (color & 0x000000FF) << 0x10;
														int greenChannel = (color & 0x0000FF00);
														int colorWithAlpha = alphaValue | redChannel | blueChannel
														        | greenChannel;
														((TextView) child).setTextColor(colorWithAlpha);
													}
													if (itemFontName != null) {
														Typeface tf = SpratAndroidActivity.getInstance().getFont(
														        itemFontName, itemFontFamilyName, italic, bold);
														((TextView) child).setTypeface(tf);
													}
												}
											}
										}
									});
								} catch (InflateException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (InstantiationException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}

							}
						// Null for any other view name, or when creation failed, which leaves the
						// inflater to create the view itself.
						return view;
					}
				};

				inflater.setFactory(SpratAndroidActivity.getInstance().mFactory);

			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}

		}
	}

	public static int setVisible__N(final boolean visible) {
		// Returns 1 when the request differs from the last visibility the UI thread applied, 0
		// otherwise; the field only changes once the runnable runs.
		int result = isVisible == visible ? 0 : 1;
		SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				isVisible = visible;
				// Visibility is recorded even with no bar, so isVisible reflects the request.
				if (actionBar != null) {
					if (visible) {
						actionBar.show();
					} else
						actionBar.hide();
				}
				// When the bar is shown and the slider drawer exists and is not on its first
				// layout, its layout parameters are cleared.
				if (isVisible && SpratAndroidActivity.getInstance().firstSliderDrawer == false && SpratAndroidActivity
				        .getInstance().pageSliderDrawer != null) {
					SpratAndroidActivity.pageSliderDrawer.lparams = null;
				}
			}
		});
		return result;
	}

	public static void setDisplayHomeAsUpEnabled__N(final boolean displayHomeAsUpEnabled) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
				}
			});
		}
	}

	public static void setDisplayShowTitleEnabled__N(final boolean displayShowTitleEnabled) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setDisplayShowTitleEnabled(displayShowTitleEnabled);
				}
			});
		}
	}

	public static void setDisplayShowHomeEnabled__N(final boolean displayShowHomeEnabled) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setDisplayShowHomeEnabled(displayShowHomeEnabled);
				}
			});
		}
	}

	public static void setMenuItems__N(final long[] menuItemRefs) {
		if (actionBar != null) {
			// The item list is cleared at once on the caller thread, while the menu is cleared on
			// the UI thread; that clear is queued before the adds below, so it runs first.
			menuItems.clear();
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionMenu.clear();
				}
			});

			if (menuItemRefs != null) {
				for (int i = 0; i < menuItemRefs.length; i++) {
					// Each add runs on the UI thread, and f.get() blocks the caller until that
					// item exists, so menuItems keeps the same order as menuItemRefs.
					RunnableFuture<MenuItem> f = new FutureTask<MenuItem>(new Callable<MenuItem>() {
						@Override
						public MenuItem call() throws Exception {
							return actionMenu.add("");
						}
					});
					SpratAndroidActivity.getInstance().runOnUiThread(f);
					try {
						// When get throws, that reference is skipped and the loop goes on with the
						// next one.
						MenuItem item = f.get();
						menuItems.add(new SpActionMenuItem(item, menuItemRefs[i]));
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
			}
			// Search bars lose their old menu items when the menu is cleared, so each reference is
			// reset and the bar is added to the menu again.
			for (int i = 0; i < searchItems.size(); i++) {
				searchItems.get(i).item = null;
				searchItems.get(i).addToDrawerActionBar(true);
			}
		}
	}

	public static void setMenuItems__N(final Vector<SpActionMenuItem> menuIt) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					// Rebuilds menu entries from existing item objects, copying id, title,
					// visibility, icon and show-as-action onto new MenuItems while keeping each
					// native reference.
					int size = menuIt.size();
					for (int i = 0; i < size; i++) {
						MenuItem item = actionMenu.add("");
						SpActionMenuItem oldItem = menuIt.get(i);
						SpActionMenuItem actionMenuItem = new SpActionMenuItem(item, oldItem.nativeObjectRef);
						actionMenuItem.setItemProperties(oldItem.getId(), oldItem.getTitle(), oldItem.getVisible(),
						        oldItem.getIcon(), oldItem.getShowAsAction());
					}
				}
			});
		}
	}

	public static int getItemCount() {
		return menuItems.size();
	}

	public static int getHeight__N() {
		// Returns 0 when no bar exists; before layout the bar itself may also report 0.
		return (actionBar != null ? actionBar.getHeight() : 0);
	}

	public static void setTitleView__N(final int type, final String image, final String text, final float textSize,
	        final int textColor, final int alignment, final int left, final int top, final String fontName,
	        final String fontFamilyName, final boolean italic, final boolean bold) {
		// Type 0 builds a text title and type 1 an image title; any other type, or a missing bar,
		// leaves the custom view unchanged.
		if (actionBar != null && (type >= 0 && type <= 1)) {
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			// Alignment 0 to 8 maps to a three-by-three grid, rows top, middle and bottom, each
			// left, center and right; other values add no rule, so the view sits at the layout's
			// default top-left.
			switch (alignment) {
			case 0:// TL
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 1:// TC
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case 2:// TR
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 3:// MC-L
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 4:// MC
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
			case 5:// MC-R
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 6:// BL
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 7:// BC
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case 8:// BR
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			default:
				break;
			}

			// The outer layout fills the bar, and the inner layout is offset by the left and top
			// margins, so the alignment applies inside the shifted area.
			final RelativeLayout titleViewLayout = new RelativeLayout(SpratAndroidActivity.getInstance());
			titleViewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			        ViewGroup.LayoutParams.MATCH_PARENT));
			final RelativeLayout innerLayout = new RelativeLayout(SpratAndroidActivity.getInstance());
			RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
			        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			innerLayoutParams.leftMargin = left;
			innerLayoutParams.topMargin = top;
			innerLayout.setLayoutParams(innerLayoutParams);

			if (type == 0) {
				TextView titleView = new TextView(SpratAndroidActivity.getInstance());

				titleView.setText(text);
				if (fontName != null) {
					Typeface tf = SpratAndroidActivity.getInstance().getFont(fontName, fontFamilyName, italic, bold);
					titleView.setTypeface(tf);
					// Bold and italic are applied only when a font name is given.
					AndroidUI.setTextStyle(titleView, bold, italic, false);
				}
				titleView.setTextSize(textSize);
				titleView.setLayoutParams(layoutParams);

				innerLayout.addView(titleView);
				// The text color gets the same red and blue swap and full opacity as other colors
				// here.
				int alphaValue = 0xFF << 24;
				int redChannel = (textColor & 0x00FF0000) >> 0x10;
				int blueChannel = (textColor & 0x000000FF) << 0x10;
				int greenChannel = (textColor & 0x0000FF00);
				int colorWithAlpha = alphaValue | redChannel | blueChannel | greenChannel;
				titleView.setTextColor(colorWithAlpha);
				// The title is kept to one line and truncated with an ellipsis at the end.
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
			} else
				if (type == 1) {
					ImageView titleView = new ImageView(SpratAndroidActivity.getInstance());
					if (image != null) {
						Bitmap bmp = SpBitmapRef.getBitmap(SpratAndroidActivity.getInstance(), image, 0, 0, false);

						if (bmp != null) {
							// Resized only in the non-scanner emulator mode, the case in which the
							// icon setters load bitmaps too.
							if (SpratAndroidActivity.getInstance().isemulator && !SpratAndroidActivity
							        .getInstance().isScannerEmulator) {
								bmp = SpratAndroidActivity.getInstance().resizeActionbarBitmap(image, bmp);
							}
							titleView.setImageBitmap(bmp);
						}
					}
					titleView.setLayoutParams(layoutParams);
					innerLayout.addView(titleView);
				}
			titleViewLayout.addView(innerLayout);

			// Views are built on the calling thread; only turning on custom display and attaching
			// the layout happen on the UI thread.
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setDisplayShowCustomEnabled(true);
					actionBar.setCustomView(titleViewLayout);
				}
			});
		}
	}

	public static void setDisplayShowCustomEnabled__N(final boolean displayShowCustomEnabled) {
		if (actionBar != null) {
			SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					actionBar.setDisplayShowCustomEnabled(displayShowCustomEnabled);
				}
			});
		}
	}

	public static boolean isVisible() {
		return isVisible;
	}

	public static void homeIconItemSelectedEvent() {
		// Reports the selection with the handle last set by setActionBarRef__N, which is 0 if none
		// was set.
		fireHomeIconSelectedEvent(currentActionBarRef);
	}

	public static void setEnabled__N(final boolean enabled) {
		// Only stored here and read back through isEnabled.
		SpActionBar.enabled = enabled;
	}

	public static boolean isEnabled() {
		return SpActionBar.enabled;
	}

	native private static void fireHomeIconSelectedEvent(long actionBarRef);

	/**
	 * Depth-first walk that returns only leaf views: nested ViewGroups are descended into but not
	 * added. An empty group gives an empty list.
	 */
	public static List<View> getAllChildren(ViewGroup vg) {
		ArrayList<View> result = new ArrayList<View>();

		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ViewGroup) {
				result.addAll(getAllChildren((ViewGroup) child));
			} else {
				result.add(child);
			}
		}
		return result;
	}
}
