/*
 * Backs a list of countries that shows a flag, a name and a checkmark, narrowed by a search query
 * while one selection is kept. countryList holds every country and filteredList holds the rows now
 * shown. getCount, getItem and getView read filteredList, but the selection is stored as an index
 * into countryList so that it survives filtering. A row tap or setSelectedPosition changes the
 * selection and calls notifyDataSetChanged, which redraws the rows so only the selected country
 * shows its checkmark.
 */
package com.fenrivik.philippinesnews;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivik.philippinesnews.Model.Country;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
    private List<Country> countryList;
    /**
     * Starts as a copy, so clearing it in filter leaves countryList untouched.
     */
    private List<Country> filteredList; // to support filtering
    private LayoutInflater inflater;
    /**
     * Index into countryList, not into the visible rows; -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public CountryAdapter(Context context, List<Country> countryList) {
        this.countryList = countryList;
        this.filteredList = new ArrayList<>(countryList);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position in the current filtered list, so it changes whenever the
        // filter changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.country_item, viewGroup, false);
        }

        ImageView flagImageView = view.findViewById(R.id.countryFlag);
        TextView nameTextView = view.findViewById(R.id.countryName);
        ImageView checkmarkIcon = view.findViewById(R.id.checkmarkIcon);

        Country country = filteredList.get(i);
        nameTextView.setText(country.getCountryName());

        // Load flag using Glide with placeholder and cross-fade
        Glide.with(view.getContext())
                .load(country.getFlagUrl())
                .placeholder(R.drawable.ic_loading)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(flagImageView);

        // Highlight the selected item
        if (countryList.indexOf(country) == selectedPosition) {
            checkmarkIcon.setVisibility(View.VISIBLE);
        } else {
            checkmarkIcon.setVisibility(View.GONE);
        }

        // Set click listener to highlight and remember the selected item
        view.setOnClickListener(v -> {
            selectedPosition = countryList.indexOf(country);
            notifyDataSetChanged(); // Update the view
        });

        return view;
    }

    // Method to filter the list based on the search query
    public void filter(String query) {
        filteredList.clear();
        if (TextUtils.isEmpty(query)) {
            filteredList.addAll(countryList);
        } else {
            // Both sides are lowercased with the default locale, so the match ignores case: a
            // query of PHIL keeps Philippines. A null or empty query restores every country.
            query = query.toLowerCase(Locale.getDefault());
            for (Country country : countryList) {
                if (country.getCountryName().toLowerCase().contains(query)) {
                    filteredList.add(country);
                }
            }
        }
        notifyDataSetChanged(); // Update the adapter to reflect the filtered list
    }

    // Method to get the selected country
    public Country getSelectedCountry() {
        if (selectedPosition != -1) {
            // Reads the full list, so setSelectedPosition is given countryList indexes.
            return countryList.get(selectedPosition);
        }
        return null; // No selection made
    }

    // Method to set the selected position
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
