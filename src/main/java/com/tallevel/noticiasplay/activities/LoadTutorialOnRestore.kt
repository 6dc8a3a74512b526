/*
 * Fetches the tutorial list from the data manager obtained through the application-wide context,
 * as a suspending call.
 */
package com.tallevel.noticiasplay.activities

import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.objects.Tutorial
import com.tallevel.noticiasplay.utilities.Utils

private suspend fun loadTutorialOnRestore(): List<Tutorial> = Utils.getDataManager(
    MyApplicationContext.myApplicationContext
).tutorial
