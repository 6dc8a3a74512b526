/*
 * Shows a photo gallery full screen: one page per photo with its caption, opened at a given photo.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.articles.data.Galeria
import com.tallevel.noticiasplay.objects.Foto
import com.tallevel.noticiasplay.utilities.ExtrasHandler

/**
 * Pages are built in code. Each is a FrameLayout whose child 0 is the image and child 1 the
 * caption, an order onBindViewHolder relies on.
 */
class GalleryActivity : AppCompatActivity() {

    companion object {
        private const val KEY_GALERIA = "galeriaKey"
        private const val KEY_POSITION = "position"

        /**
         * The two flags are carried along as extras; every caller passes false and the gallery
         * has no variant that reads them.
         */
        fun open(ctx: Context, galeria: Galeria, position: Int, flag1: Boolean, flag2: Boolean) {
            val intent = Intent(ctx, GalleryActivity::class.java)
            // The gallery object is not put in the intent. ExtrasHandler.save keeps it under this
            // class's simple name and returns the string carried as the extra, and onCreate looks
            // it up with the same name.
            intent.putExtra(KEY_GALERIA, ExtrasHandler.save(galeria, GalleryActivity::class.java.simpleName))
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra("flag1", flag1)
            intent.putExtra("flag2", flag2)
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the lookup finds no gallery, or the gallery has no photos, the pager shows no pages.
        val galeria = ExtrasHandler[intent.getStringExtra(KEY_GALERIA), javaClass.simpleName] as Galeria?
        val fotos: List<Foto> = galeria?.fotos?.toList() ?: emptyList()
        val pager = ViewPager2(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val frame = FrameLayout(parent.context)
                // ViewPager2 requires each page to fill the pager, so both dimensions are
                // MATCH_PARENT.
                frame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                frame.addView(ImageView(parent.context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                val pie = TextView(parent.context)
                pie.setTextColor(Color.WHITE)
                frame.addView(pie, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
                // The holder has no fields; children are found by index at bind time.
                return object : RecyclerView.ViewHolder(frame) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val frame = holder.itemView as FrameLayout
                val foto = fotos[position]
                (frame.getChildAt(1) as TextView).text = foto.pie
                // Without a URL the image is cleared, so a recycled page does not keep the
                // previous photo.
                if (!Utilities.isNullorEmpty(foto.imageUrl)) {
                    Utilities.loadImage(frame.getChildAt(0) as ImageView, foto.imageUrl, null, 0, 0, true)
                } else {
                    (frame.getChildAt(0) as ImageView).setImageDrawable(null)
                }
            }

            override fun getItemCount(): Int = fotos.size
        }
        setContentView(pager)
        // The start position is set after the adapter is attached and without animation, so the
        // gallery opens directly on the chosen photo.
        pager.setCurrentItem(intent.getIntExtra(KEY_POSITION, 0), false)
    }
}
