/*
 * Grid adapter that renders each AppAd as an icon and a name, reusing recycled rows through a
 * ViewHolder stored in the row tag. Icons are fetched by URL through the shared AppController
 * image loader, so all grids share one memory cache.
 */
package comida.clock.wallpaper.heart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import comida.clock.wallpaper.heart.R;

import java.util.ArrayList;

public class AppGridAdapter extends ArrayAdapter<AppAd> {
    Context context;
    private int layoutResId;
    ArrayList<AppAd> items = new ArrayList<AppAd>();

    /**
     * The context must be an Activity because getView casts it to get a layout inflater; items is
     * the same list that is passed to the superclass.
     */
    public AppGridAdapter(Context context, int layoutResId,
                          ArrayList<AppAd> data) {
        super(context, layoutResId, data);
        this.layoutResId = layoutResId;
        this.context = context;
        items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the grid's layout params without
            // adding the row to the grid here.
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.appIcon = row
                    .findViewById(R.id.appicon);
            holder.appName = row.findViewById(R.id.txt_grid_appname);
            // A TextView needs the selected state to run marquee scrolling, if the layout enables
            // it for long names.
            holder.appName.setSelected(true);

            row.setTag(holder);
        } else {
            // A recycled row already holds its views, so the findViewById lookups are not
            // repeated.
            holder = (ViewHolder) row.getTag();
        }

        AppAd item = items.get(position);
        ImageLoader imageLoader = AppController.getInstance()
                .getImageLoader();
        holder.appIcon
                .setImageUrl(item.getIconUrl(), imageLoader);
        holder.appName.setText(item.getAppName());
        return row;
    }

    private class ViewHolder {
        NetworkImageView appIcon;
        TextView appName;
    }

}
