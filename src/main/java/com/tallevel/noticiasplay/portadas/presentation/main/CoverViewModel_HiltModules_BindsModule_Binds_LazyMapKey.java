/*
 * Holds CoverViewModel's qualified name as the string map key, plus a null field whose declared
 * type refers to that class.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

public final class CoverViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.tallevel.noticiasplay.portadas.presentation.main.CoverViewModel";
  static CoverViewModel keepFieldType = null;
}
