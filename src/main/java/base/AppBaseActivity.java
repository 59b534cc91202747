package base;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the screens outside the drawer (member cards, donation codes, membership); each sets its own layout. */
public abstract class AppBaseActivity extends AppCompatActivity {
}
