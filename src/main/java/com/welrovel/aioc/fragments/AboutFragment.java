/*
 * Fills the "About" screen with the app's version and with buttons that open outside pages. The
 * store button tries the market: scheme first and falls back to the https store page. It reads the
 * "rate" value from the "myvoicesettings" preferences. When that value is above 30, it shows a
 * rating block. Declining sets the value to 0. Choosing a rating opens the store page and sets the
 * value to -1. Both choices hide the block.
 */
package com.welrovel.aioc.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.welrovel.aioc.R;
import com.welrovel.aioc.utils.Logger;

/**
 * Фрагмент "О программе"
 */
public class AboutFragment extends Fragment {

    /**
     * Kept as a field so the click listeners created in ifRate() can write back to the same
     * preferences that onViewCreated() read.
     */
    private SharedPreferences settings;


    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays empty if the package lookup fails, so the label then shows only the "version" text
        // followed by a space.
        String myVersion = "";

        try {
            myVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.d("AIOC_LOG", e.getMessage());
        }

        TextView versionText = (TextView) view.findViewById(R.id.versionText);
        versionText.setText(getString(R.string.version) + " " + myVersion);

        ImageButton vk, googlePlay, youtube, pda4;
        vk = (ImageButton) view.findViewById(R.id.imageButton14);
        googlePlay = (ImageButton) view.findViewById(R.id.imageButton11);
        youtube = (ImageButton) view.findViewById(R.id.imageButton10);
        pda4 = (ImageButton) view.findViewById(R.id.imageButton12);

        pda4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("http://forum.example/index.php?showtopic=1");
            }
        });

        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("http://social.example/app");
            }
        });
        googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // market: scheme, and onClk does not catch it, so the exception reaches this
                    // catch and the browser URL is used instead.
                    onClk("market://details?id=" + appPackageName);
                } catch (ActivityNotFoundException anfe) {
                    onClk("https://play.google.com/store/apps/details?id=" + appPackageName);
                }
            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClk("https://video.example/channel/app");
            }
        });

        settings = getActivity().getSharedPreferences("myvoicesettings", Context.MODE_PRIVATE);
        // The block appears only for values above 30: 31 shows it, 30 does not, and the -1 stored
        // after rating keeps it hidden for good.
        if (settings.getInt("rate", 0) > 30) {
            ifRate();
        }
    }

    /**
     * Метод, который выполняется, если стоит отметка об отображении кнопки рейтинга приложений
     */
    private void ifRate() {
        /** Показать блок с рейтингом */
        final LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.linearrate);
        linearLayout.setVisibility(View.VISIBLE);

        ButtonRectangle nofeed = (ButtonRectangle) getView().findViewById(R.id.nofeed);
        ButtonRectangle yesfeed = (ButtonRectangle) getView().findViewById(R.id.yesfeed);
        nofeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 0 puts the value at or below 30, so the block stays hidden on later
                // visits unless a value above 30 is stored again.
                settings.edit().putInt("rate", 0).apply();
                linearLayout.setVisibility(View.GONE);
            }
        });
        yesfeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Отображение звёздных строк */
                RatingBar ratingBar = (RatingBar) getView().findViewById(R.id.ratingBar2);
                // The bar is hidden until the user agrees to rate; it is then set to five whole
                // stars and starts full.
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setNumStars(5);
                ratingBar.setStepSize(1.0f);
                ratingBar.setRating(5.0f);
                ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Any change, including picking five stars again, opens the store page at once.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
                        // Same market-then-https fallback as the store button, but with
                        // startActivity called directly here.
                        final String appPackageName = getActivity().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        /** После того, как открылась страничка приложения,
                         * Поставить в настрйоках галочку, что пользователь уже поставил оценку
                         * Больше на данном устройстве кнопку отображать не нужно*/
                        settings.edit().putInt("rate", -1).apply();
                        // Hides the whole block, including the rating bar, right after the store
                        // page opens.
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ifRate() and the button lookups rely on this layout, because they find views by id in
        // it.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }


    /**
     * Создание перехода по ссылкам
     *
     * @param link ссылка
     */
    public void onClk(String link) {
        // Any scheme the link carries is passed on unchanged; if no app can open it, startActivity
        // throws ActivityNotFoundException to the caller.
        Uri address = Uri.parse(link);
        Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openlinkIntent);
    }
}
