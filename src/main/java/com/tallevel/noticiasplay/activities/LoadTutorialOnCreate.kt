/*
 * Gives the caller the tutorial list from the data manager created with the application-wide
 * context.
 */
package com.tallevel.noticiasplay.activities

import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.utilities.Utils

private suspend fun loadTutorialOnCreate(): List<Tutorial> = Utils.getDataManager(
    MyApplicationContext.myApplicationContext
).tutorial
