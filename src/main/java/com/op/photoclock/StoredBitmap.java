/*
 * Holds one loaded picture with its number, category and type code, plus app-wide static caches
 * and the currently selected category that the activities read and write.
 */
package com.op.photoclock;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class StoredBitmap
{
  public Bitmap bitmap;
  public Integer num;
  /**
   * Static caches shared by all callers: pictures grouped by number, and one sample picture per
   * category name for each type.
   */
  public static HashMap<Integer, ArrayList<StoredBitmap>> num2Bitmaps = new HashMap<Integer, ArrayList<StoredBitmap>>();
  public static HashMap<String, Bitmap> staticCat2SampleBitmap = new HashMap<String, Bitmap>();
  public static HashMap<String, Bitmap> downloadCat2SampleBitmap = new HashMap<String, Bitmap>();
  public static HashMap<String, Bitmap> userCat2SampleBitmap = new HashMap<String, Bitmap>();
  public static final String TYPE_STATIC = "s";
  public static final String TYPE_DOWNLOADED = "d";
  public static final String TYPE_USER = "u";
  /**
   * Single-letter type codes; TYPE_ALL lists all three.
   */
  public static final String[] TYPE_ALL = new String[]{TYPE_STATIC, TYPE_DOWNLOADED, TYPE_USER};
  public static final String CATEGORY_RANDOM = "random";
  /**
   * Category chosen in settings; starts as random until SettingsActivity saves another.
   */
  public static String selectedCategory = CATEGORY_RANDOM;

  public String category;
  public String type = TYPE_STATIC;

  public StoredBitmap(Bitmap bitmap, Integer num, String category, String type)
  {
    this.bitmap = bitmap;
    this.num = num;
    this.category = category;
    this.type = type;
  }
}
