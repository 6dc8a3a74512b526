/*
 * Returns the tutorial list held by the data manager built from the application-wide context,
 * suspending the caller.
 */
package com.tallevel.noticiasplay.activities

import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.utilities.Utils

private suspend fun loadTutorialForIntent(): List<Tutorial> = Utils.getDataManager(
    MyApplicationContext.myApplicationContext
).tutorial
