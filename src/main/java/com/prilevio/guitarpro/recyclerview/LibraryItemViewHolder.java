/*
 * Binds one library list row to a data model through one of three view bindings: an item row, a
 * section header or a "see all" row. The constructor used decides which binding is non-null. Each
 * bind overload stores the model, then returns early if its own binding is absent. Item rows are
 * filled by model type: scores, artists, albums and notepads get a title and a second line built
 * from the model, and that text and the icons change while the view model has a search query. Icon
 * visibility, opacity and the favorite and purchase handlers depend on the optional
 * LibraryViewModel, and clicks go to the LibraryItemModelClickCallback.
 */
package com.prilevio.guitarpro.recyclerview;

import android.app.Application;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.data.model.AlbumDataModel;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.ArtistDataModel;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.data.model.NotePadDataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.data.model.SectionDataModel;
import com.prilevio.guitarpro.data.model.SeeAllDataModel;
import com.prilevio.guitarpro.databinding.RecyclerviewRowItemBinding;
import com.prilevio.guitarpro.databinding.RecyclerviewRowSeeAllBinding;
import com.prilevio.guitarpro.databinding.RecyclerviewSectionHeaderBinding;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.util.ResourcesHelper;
import com.prilevio.guitarpro.viewmodel.LibraryViewModel;

import java.util.Locale;

public class LibraryItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Exactly one of these three bindings is non-null, set by the constructor used.
     */
    private RecyclerviewRowItemBinding binding;
    private RecyclerviewSectionHeaderBinding headerBinding;
    private RecyclerviewRowSeeAllBinding seeAllBinding;
    /**
     * Last model passed to any bind overload, stored even when the matching binding is absent. The
     * favorite handler reads it at click time.
     */
    private DataModel model;
    public DataModel getDataModel() {
        return model;
    }

    public LibraryItemViewHolder(RecyclerviewRowItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
    public LibraryItemViewHolder(RecyclerviewRowSeeAllBinding binding) {
        super(binding.getRoot());
        this.seeAllBinding = binding;
    }

    public LibraryItemViewHolder(RecyclerviewSectionHeaderBinding binding) {
        super(binding.getRoot());
        this.headerBinding = binding;
    }
    /**
     * Builds a score's second line. It returns null when the artist name is not a valid string.
     * Otherwise it gives the artist followed by the arrangement (for MsbScoreDataModel) or the
     * album. For example, artist A with album B shows "A - B", or "A - <location>" while
     * searching, with the location taking the album's place.
     */
    private String scoreSecondTextLine(ScoreDataModel model, boolean searching) {
        String result = null;

        if(ConvertHelper.isValidString(model.getArtistName())) {
            if(model instanceof MsbScoreDataModel) {
                String arrangement = ((MsbScoreDataModel) model).getArrangement();
                if(ConvertHelper.isValidString(arrangement)) {
                    if (searching) {
                        // While searching, an arrangement row keeps the arrangement and appends
                        // the location: "A - R - <location>".
                        result = String.format("%s - %s - %s", model.getArtistName(), arrangement, AnnotationLocation.locationToString(model.getFileLocation()));
                    } else {
                        result = String.format("%s - %s", model.getArtistName(), arrangement);
                    }
                } else {
                    // With no valid arrangement, the line is just the artist, even while
                    // searching. The same holds below when there is no valid album.
                    result = model.getArtistName();
                }
            } else {
                String albumName = model.getAlbumName();
                if(ConvertHelper.isValidString(albumName)) {
                    if (searching) {
                        result = String.format("%s - %s", model.getArtistName(), AnnotationLocation.locationToString(model.getFileLocation()));
                    } else {
                        result = String.format("%s - %s", model.getArtistName(), model.getAlbumName());
                    }
                } else {
                    result = model.getArtistName();
                }
            }
        }
        return result;
    }

    /**
     * Builds an artist's second line piece by piece. While searching it starts with the "Artist"
     * label. With at least one score it adds the count and, while searching, the location. For
     * example, 3 scores while searching give "Artist - <MoreScores text> - <location>". Zero
     * scores give just "Artist" while searching and an empty string otherwise.
     */
    private String artistSecondTextLine(ArtistDataModel model, boolean searching, @Nullable LibraryViewModel libraryViewModel) {
        StringBuilder stringBuilder = new StringBuilder();
        String formatString;

        // Resource strings are used only when a view model supplies the Application. Without one,
        // English literals are used.
        Application application = null;
        if(libraryViewModel != null) {
            application = libraryViewModel.getApplication();
        }

        if(searching) {
            formatString = "%s";
            String none = "Artist";
            if(application != null) {
                none = application.getString(R.string.Artist);
            }
            stringBuilder.append(String.format(formatString, none));
            // The separator is added only when a score count will follow it.
            if(model.getScoresCount() > 0) {
                stringBuilder.append(" - ");
            }
        }

        if(model.getScoresCount() > 0) {
            if(application != null) {
                // Counts above one use the MoreScores resource with the count as its format
                // argument. Exactly one uses OneScore.
                if (model.getScoresCount() > 1) {
                    stringBuilder.append(application.getString(R.string.MoreScores, model.getScoresCount()));
                } else {
                    stringBuilder.append(application.getString(R.string.OneScore));
                }
            } else {
                if (model.getScoresCount() > 1) {
                    // For example, 4 gives "4 scores".
                    formatString = "%s scores";
                    stringBuilder.append(String.format(formatString, model.getScoresCount()));
                } else {
                    stringBuilder.append("1 score");
                }
            }
            if(searching) {
                formatString = " - %s";
                stringBuilder.append(String.format(formatString, AnnotationLocation.locationToString(model.getFileLocation())));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Album second line: the artist name, or the artist and location while searching.
     */
    private String albumSecondTextLine(AlbumDataModel model, boolean searching) {
        String result;

        if(searching) {
            result = String.format(Locale.getDefault(), "%s - %s", model.getArtistName(), AnnotationLocation.locationToString(model.getFileLocation()));
        } else {
            result = model.getArtistName();
        }

        return result;
    }

    /**
     * Sets the row icon. Scores always show a file icon, dimmed to alpha 104 of 255 unless the
     * view model reports the model enabled. Artists and albums show a person or album icon at full
     * alpha only while searching. Any other model hides the icon.
     */
    private void setupFileImageView(ImageView fileImageView, DataModel model, @Nullable LibraryViewModel libraryViewModel, boolean searching) {
        if(model instanceof ScoreDataModel) {
            fileImageView.setVisibility(View.VISIBLE);
            int alpha = 104;
            // Reads this.model, which bind has already set to the same model.
            if(libraryViewModel != null && libraryViewModel.isModelEnabled(this.model)) {
                alpha = 255;
            }
            fileImageView.setImageAlpha(alpha);
            fileImageView.setImageResource(ResourcesHelper.fileIconID((ScoreDataModel) model));
        }
        else if(model instanceof ArtistDataModel) {
            {
                if (searching) {
                    fileImageView.setVisibility(View.VISIBLE);
                    fileImageView.setImageAlpha(255);
                    fileImageView.setImageResource(R.drawable.ic_baseline_person_24);
                } else {
                    fileImageView.setVisibility(View.GONE);
                }
            }
        }

        else if(model instanceof AlbumDataModel) {
            {
                if (searching) {
                    fileImageView.setVisibility(View.VISIBLE);
                    fileImageView.setImageAlpha(255);
                    fileImageView.setImageResource(R.drawable.ic_baseline_album_24);
                } else {
                    fileImageView.setVisibility(View.GONE);
                }
            }
        } else {
            fileImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when a view model exists and enables favorites for this model. Otherwise the view
     * is hidden and its listener cleared, so a recycled row drops a listener set for an earlier
     * model.
     */
    private void setupFavoriteImageView(ImageView favoriteImageView, ScoreDataModel model, @Nullable LibraryViewModel libraryViewModel, LibraryItemModelClickCallback clickCallback) {
        if(libraryViewModel != null && libraryViewModel.isFavoriteEnabled(model)) {
            favoriteImageView.setVisibility(View.VISIBLE);
            int favoriteImageResourceID = ResourcesHelper.favoriteIconID(model.isFavorite());
            favoriteImageView.setImageResource(favoriteImageResourceID);
            favoriteImageView.setOnClickListener(view -> {
                // Passes the holder's model as it is at click time, cast to ScoreDataModel.
                clickCallback.onFavoriteIconClick((ScoreDataModel) this.model);
            });
        } else {
            favoriteImageView.setVisibility(View.GONE);
            favoriteImageView.setOnClickListener(null);
        }
    }

    private void setupPurchasesImageView(ImageView purchaseImageView, ScoreDataModel model, @Nullable LibraryViewModel libraryViewModel, LibraryItemModelClickCallback clickCallback) {
        if(libraryViewModel != null && libraryViewModel.isPurchasedEnabled(model)) {
            purchaseImageView.setVisibility(View.VISIBLE);
            // Purchased rows get the accent tint and all others the icon color, resolved through
            // the view model's Application resources.
            boolean isPurchased = libraryViewModel.isPurchased((ScoreDataModel) model);
            purchaseImageView.setImageResource(ResourcesHelper.purchaseIconID(isPurchased));
            int tintColorID = isPurchased ? R.color.colorAccent : R.color.colorIcon;
            @ColorInt int tintColor = libraryViewModel.getApplication().getResources().getColor(tintColorID);
            purchaseImageView.setImageTintList(ColorStateList.valueOf(tintColor));

            purchaseImageView.setOnClickListener(view -> {
                // Passes the model captured at bind time.
                clickCallback.onPurchaseIconClick((ScoreDataModel) model);
            });
        } else {
            purchaseImageView.setVisibility(View.GONE);
            purchaseImageView.setOnClickListener(null);
        }
    }

    /**
     * Fills an item row. On a header or see-all holder it only records the model. A click on the
     * row forwards the bound model and the root view.
     */
    public void bind(DataModel model, LibraryItemModelClickCallback clickCallback, @Nullable LibraryViewModel libraryViewModel) {
        this.model = model;
        if(binding == null) {
            return;
        }

        binding.getRoot().setOnClickListener(view -> {
            clickCallback.onItemClick(model, binding.getRoot());
        });

        {
            // Optional icons are reset to GONE first, so a recycled row keeps none from an earlier
            // model. Only the score branch can turn them back on.
            binding.backingTrackImageView.setVisibility(View.GONE);
            // Search mode needs a view model with a query. Without a view model, rows render as
            // not searching.
            boolean searching = libraryViewModel != null && libraryViewModel.hasSearchQuery();
            setupFileImageView(binding.fileImageView, model, libraryViewModel, searching);

            binding.purchaseStateImageView.setVisibility(View.GONE);
            binding.favoriteImageView.setVisibility(View.GONE);

            if (model instanceof ScoreDataModel) {
                ScoreDataModel scoreDataModel = (ScoreDataModel) model;
                binding.primaryTextView.setText(scoreDataModel.getTitle());
                // A null second line, returned when the artist name is invalid, shows as empty
                // text.
                binding.secondaryTextView.setText(scoreSecondTextLine(scoreDataModel, searching));
                binding.backingTrackImageView.setVisibility(scoreDataModel.hasAudio() ? View.VISIBLE : View.GONE);
                setupFavoriteImageView(binding.favoriteImageView, scoreDataModel, libraryViewModel, clickCallback);
                setupPurchasesImageView(binding.purchaseStateImageView, scoreDataModel, libraryViewModel, clickCallback);
            } else if (model instanceof ArtistDataModel) {
                ArtistDataModel artistDataModel = (ArtistDataModel) model;
                binding.primaryTextView.setText(artistDataModel.getName());
                binding.secondaryTextView.setText(artistSecondTextLine(artistDataModel, searching, libraryViewModel));
            } else if (model instanceof AlbumDataModel) {
                AlbumDataModel albumDataModel = (AlbumDataModel) model;
                binding.primaryTextView.setText(albumDataModel.getName());
                binding.secondaryTextView.setText(albumSecondTextLine(albumDataModel, searching));
            } else if (model instanceof NotePadDataModel) {
                NotePadDataModel noteDataModel = (NotePadDataModel) model;
                binding.primaryTextView.setText(noteDataModel.getTitle());
                // Shows the last-opened date exactly as the model returns it.
                binding.secondaryTextView.setText(noteDataModel.getLastOpenedDate());
            }
        }
    }

    /**
     * Header rows show the section title, and the header button's text is always cleared.
     */
    public void bind(SectionDataModel model) {
        this.model = model;
        if (headerBinding == null) {
            return;
        }
        headerBinding.headerTextview.setText(model.getTitle());
        headerBinding.headerButton.setText(null);
    }

    /**
     * Only the see-all text is clickable, not the whole row. A click reports the model and that
     * text view.
     */
    public void bind(SeeAllDataModel model, LibraryItemModelClickCallback clickCallback) {
        this.model = model;
        if (seeAllBinding == null) {
            return;
        }

        seeAllBinding.seeAllTextView.setText(model.getTitle());
        seeAllBinding.seeAllTextView.setOnClickListener(view -> {
           clickCallback.onItemClick(model, seeAllBinding.seeAllTextView);
        });
    }

    /**
     * The static factories choose the constructor, and so the kind of row, by binding type.
     */
    static LibraryItemViewHolder create(RecyclerviewRowItemBinding binding) {
        return new LibraryItemViewHolder(binding);
    }

    static LibraryItemViewHolder create(RecyclerviewRowSeeAllBinding binding) {
        return new LibraryItemViewHolder(binding);
    }

    static LibraryItemViewHolder create(RecyclerviewSectionHeaderBinding binding) {
        return new LibraryItemViewHolder(binding);
    }
}
