/*
 * Feeds an expandable list with categories as groups and each category's subcategories as their
 * children. The count and get methods index straight into the list given to the constructor, and
 * the two view methods read the category name from those objects and show it parsed as HTML. Group
 * rows add an arrow icon only for categories that have subcategories, and rotate it according to
 * expansion state.
 */
package veldaza.android.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import veldaza.android.app.R;

import privaza.android.baselib.model.CategoryModel;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * getGroupCount treats null as zero groups; every other accessor indexes this list without a
     * null check.
     */
    private ArrayList<CategoryModel> categories;

    public CategoryExpandableAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getGroupCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null and an empty subcategory list both count as zero children, so such a group shows
        // no child rows.
        if (categories.get(groupPosition).getSubCategories() != null && categories.get(groupPosition).getSubCategories().size() > 0)
            return categories.get(groupPosition).getSubCategories().size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getSubCategories().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so child ids repeat across groups (the first child of
        // every group is 0) while hasStableIds still reports true.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        CategoryModel categoryModel = (CategoryModel) getGroup(groupPosition);
        String headerTitle = categoryModel.getCategory_name();

        LayoutInflater layoutInflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed convertView is replaced, so each call inflates a new group row rather than
        // reusing a recycled one.
        convertView = layoutInflater.inflate(R.layout.list_group, null);

        ArrayList<CategoryModel> subCategories = categoryModel.getSubCategories();
        if (subCategories != null && subCategories.size() > 0) {

            ImageView iconView = (ImageView) convertView
                    .findViewById(R.id.list_group_imageView);

            // The arrow is decoded and copied rotated on every bind, turned 90 degrees when
            // collapsed and 270 when expanded, so toggling flips it by 180; the true flag filters
            // the rotated copy.
            Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow);
            Matrix matrix = new Matrix();
            if (isExpanded)
                matrix.postRotate(270);
            else
                matrix.postRotate(90);

            Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

            iconView.setImageBitmap(bitmap);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.txtListHeader);

        // With a null or empty name the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(headerTitle))
            lblListHeader.setText(Html.fromHtml(headerTitle));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = ((CategoryModel) getChild(groupPosition, childPosition)).getCategory_name();

        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Unlike group rows, child rows reuse a recycled view and inflate the layout only when
        // none is passed.
        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item, null);

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.txtListItem);

        // Parsing as HTML makes entities and tags in category names render as formatted text.
        txtListChild.setText(Html.fromHtml(childText));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
