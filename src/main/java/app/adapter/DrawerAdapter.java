/*
 * Builds the rows of a navigation drawer list from a fixed array of names, pairs each position
 * with an icon and styles positions 5 and 14 as subtitles. getView reuses convertView when one is
 * given, keeping the found child views in a DrawerViewHolder stored as the row's tag so that
 * recycled rows skip the lookups. Icons are chosen purely by position, so reordering the names
 * requires matching changes in getIconResource and in the subtitle check.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrator.tonii.R;

public class DrawerAdapter extends ArrayAdapter<String> {
    private int layoutResource;
    private String[] names;
    public DrawerAdapter(Context context, int layoutResource, String[] names) {
        // The names also go to ArrayAdapter, which supplies the row count, so positions stay
        // within the names array.
        super(context, layoutResource, names);
        this.layoutResource = layoutResource;
        this.names = names;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DrawerViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Only a freshly inflated row needs its holder built; a recycled row already carries the
        // one made when it was first inflated.
        if (view == null) {
            view = inflater.inflate(layoutResource, null);
            viewHolder = new DrawerViewHolder();
            viewHolder.nameView = view.findViewById(R.id.drawer_name);
            viewHolder.iconView = view.findViewById(R.id.drawer_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DrawerViewHolder)view.getTag();
        }
        // Subtitle rows have no icon
        if (position == 5 || position == 14) {
            viewHolder.iconView.setVisibility(View.GONE);
            // The getColor form that takes a theme exists from API 23 (M); older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setBackgroundColor(getContext().getResources().getColor(R.color.drawer_subtitle, null));
            } else {
                view.setBackgroundColor(getContext().getResources().getColor(R.color.drawer_subtitle));
            }
        } else {
            // A reused subtitle view gets its icon and its layout's plain background back.
            viewHolder.iconView.setVisibility(View.VISIBLE);
            view.setBackgroundResource(0);
        }
        viewHolder.nameView.setText(names[position]);
        // Set even for subtitles, whose icon is GONE; those positions fall through to the default
        // icon.
        viewHolder.iconView.setImageResource(getIconResource(position));
        return view;
    }
    static class DrawerViewHolder {
        TextView nameView;
        ImageView iconView;
    }
    /**
     * Maps a position to its icon; positions with no case (1, 5, 14 and any past 17) get
     * ic_drawer_0.
     */
    private int getIconResource(int position) {
        int resource = R.mipmap.ic_drawer_0;
        switch (position) {
            case 0:
                resource = R.mipmap.ic_drawer_1;
                break;
            case 2:
                resource = R.mipmap.ic_drawer_2;
                break;
            case 3:
                resource = R.mipmap.ic_drawer_3;
                break;
            case 4:
                resource = R.mipmap.ic_drawer_4;
                break;
            case 6:
                resource = R.mipmap.ic_drawer_6;
                break;
            case 7:
                resource = R.mipmap.ic_drawer_7;
                break;
            case 8:
                resource = R.mipmap.ic_drawer_8;
                break;
            case 9:
                resource = R.mipmap.ic_drawer_9;
                break;
            case 10:
                resource = R.mipmap.ic_drawer_10;
                break;
            case 11:
                resource = R.mipmap.ic_drawer_11;
                break;
            case 12:
                resource = R.mipmap.ic_drawer_12;
                break;
            case 13:
                resource = R.mipmap.ic_drawer_13;
                break;
            case 15:
                resource = R.mipmap.ic_drawer_15_new;
                break;
            case 16:
                resource = R.mipmap.ic_drawer_16;
                break;
            case 17:
                resource = R.mipmap.ic_nav_app_traffic;
                break;
        }
        return resource;
    }
}
