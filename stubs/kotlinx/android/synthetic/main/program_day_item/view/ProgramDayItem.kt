// Stand-in for the view accessors that the retired kotlin-android-extensions compiler plugin
// generated for layout program_day_item: each looks its view up by id.
package kotlinx.android.synthetic.main.program_day_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.app.eye.R

val View.startBtn: AppCompatButton get() = findViewById(R.id.startBtn)
val View.moreBtn: AppCompatButton get() = findViewById(R.id.moreBtn)
val View.dayNumber: TextView get() = findViewById(R.id.dayNumber)
val View.title: TextView get() = findViewById(R.id.title)
val View.description: TextView get() = findViewById(R.id.description)
val View.date: TextView get() = findViewById(R.id.date)
val View.completedImage: ImageView get() = findViewById(R.id.completedImage)
val View.free: TextView get() = findViewById(R.id.free)
