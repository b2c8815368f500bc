/*
 * Lists a fixed array of country code strings, one row each, and reports the position and code of
 * a tapped row to a CountrySelectListener. Every holder gets the array and the listener when it is
 * created, and on a click it reads the code at its current adapter position.
 */
package com.belravan.unnayan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.R;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryHolder>{

    private CountrySelectListener listener;
    private String [] countryCodes;

    public CountryCodeAdapter(@NonNull String [] codes, CountrySelectListener listener) {
        countryCodes = codes;
        this.listener = listener;
    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_spinner_countrycode,parent,false);
        return new CountryHolder(itemView,countryCodes,listener);
    }

    @Override
    public void onBindViewHolder(CountryHolder holder, int position) {
        holder.textView.setText(countryCodes[position]);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the code string, so two rows with equal codes get the same id.
        return countryCodes[position].hashCode();
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list here instead of a crash.
        return countryCodes == null ? 0 : countryCodes.length;
    }

    static class CountryHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.countryCodeText)
        TextView textView;

        CountryHolder(View view, String[] codes, CountrySelectListener listener){
            super(view);
            ButterKnife.bind(this,view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while a row is being removed or before layout
                    // settles, and indexing the array with it would throw. Tapping row 2 reports
                    // (2, codes[2]).
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onCountrySelected(getAdapterPosition(),codes[getAdapterPosition()]);
                    }
                }
            });
        }

    }

    public interface CountrySelectListener{
        void onCountrySelected(int pos, String code);
    }
}
