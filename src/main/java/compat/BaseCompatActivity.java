package compat;

import androidx.appcompat.app.AppCompatActivity;

/** The app's common base of its AppCompat screens (photo page, export filename editor). */
public abstract class BaseCompatActivity extends AppCompatActivity {
}
