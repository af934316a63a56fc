package com.gh.jranking;

import android.content.res.Resources;

/**
 * Looks resources up by name in the RankActivity package, caching the package name and Resources
 * on first use.
 */
public final class ResourceIds
{
  private static String packageName = null;
  private static Resources resources = null;
  
  public static final int getArrayId(String paramString)
  {
    return getResourceId(paramString, "array");
  }
  
  public static final int getDrawableId(String paramString)
  {
    return getResourceId(paramString, "drawable");
  }
  
  public static final int getLayoutId(String paramString)
  {
    return getResourceId(paramString, "layout");
  }
  
  public static final int getMenuId(String paramString)
  {
    return getResourceId(paramString, "menu");
  }
  
  public static final int getStringId(String paramString)
  {
    return getResourceId(paramString, "string");
  }
  
  public static final int getViewId(String paramString)
  {
    return getResourceId(paramString, "id");
  }
  
  private static final int getResourceId(String paramString1, String paramString2)
  {
    // getIdentifier returns 0 when no resource has that name and type, so callers get 0 rather
    // than an exception.
    return getResources().getIdentifier(paramString1, paramString2, getPackageName());
  }
  
  private static final String getPackageName()
  {
    // The first call needs RankActivity.getInstance() to return a live activity; later calls reuse
    // the cached value even if that activity is gone.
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
