package com.gh.jranking;

import android.content.res.Resources;

/**
 * Looks up resource ids by name at run time with Resources.getIdentifier, one wrapper per resource
 * type, which returns 0 when no resource of that name and type exists. The package name and
 * Resources come from RankActivity.getInstance() on first use and are then cached in static
 * fields, so that instance must exist before the first lookup.
 */
public final class ResourceIds
{
  private static String packageName = null;
  private static Resources resources = null;
  
  public static final int getArrayId(String name)
  {
    return getResourceId(name, "array");
  }
  
  public static final int getDrawableId(String name)
  {
    return getResourceId(name, "drawable");
  }
  
  public static final int getLayoutId(String name)
  {
    return getResourceId(name, "layout");
  }
  
  public static final int getMenuId(String name)
  {
    return getResourceId(name, "menu");
  }
  
  public static final int getStringId(String name)
  {
    return getResourceId(name, "string");
  }
  
  public static final int getViewId(String name)
  {
    return getResourceId(name, "id");
  }
  
  private static final int getResourceId(String name, String type)
  {
    return getResources().getIdentifier(name, type, getPackageName());
  }
  
  private static final String getPackageName()
  {
    // Cached after the first call; later lookups never ask the activity again.
    if (packageName == null) {
      packageName = RankActivity.getInstance().getPackageName();
    }
    return packageName;
  }
  
  private static final Resources getResources()
  {
    if (resources == null) {
      resources = RankActivity.getInstance().getResources();
    }
    return resources;
  }
}
