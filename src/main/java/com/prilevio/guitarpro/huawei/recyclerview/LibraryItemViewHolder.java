/*
 * One view holder class serves three row layouts: a full item row, a "see all" row and a section
 * header. Which binding field is set depends on the constructor used. The adapter builds holders
 * through the static create factories and then calls the bind overload that matches the layout.
 * Each bind records the model for getDataModel, fills only its own binding and does nothing more
 * if that binding is null. The item-row bind branches on the model's concrete type to set icons,
 * visibility and text, using the private helpers for the secondary line, which gains location
 * details while the view model reports a search query.
 */
package com.prilevio.guitarpro.huawei.recyclerview;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.data.model.AlbumDataModel;
import com.prilevio.guitarpro.huawei.data.model.AnnotationLocation;
import com.prilevio.guitarpro.huawei.data.model.ArtistDataModel;
import com.prilevio.guitarpro.huawei.data.model.DataModel;
import com.prilevio.guitarpro.huawei.data.model.MsbScoreDataModel;
import com.prilevio.guitarpro.huawei.data.model.NotePadDataModel;
import com.prilevio.guitarpro.huawei.data.model.ScoreDataModel;
import com.prilevio.guitarpro.huawei.data.model.SectionDataModel;
import com.prilevio.guitarpro.huawei.data.model.SeeAllDataModel;
import com.prilevio.guitarpro.huawei.databinding.RecyclerviewRowItemBinding;
import com.prilevio.guitarpro.huawei.databinding.RecyclerviewRowSeeAllBinding;
import com.prilevio.guitarpro.huawei.databinding.RecyclerviewSectionHeaderBinding;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;
import com.prilevio.guitarpro.huawei.util.ResourcesHelper;
import com.prilevio.guitarpro.huawei.viewmodel.LibraryViewModel;

import java.util.Locale;

public class LibraryItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Last model passed to any bind overload; it is set even when this holder's layout does not
     * match that overload.
     */
    private DataModel model;
    /**
     * Each constructor sets exactly one of these three bindings, so the other two stay null for
     * the holder's lifetime.
     */
    private RecyclerviewRowItemBinding binding;
    private RecyclerviewRowSeeAllBinding seeAllBinding;
    private RecyclerviewSectionHeaderBinding headerBinding;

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

    public DataModel getDataModel() {
        return model;
    }

    /**
     * Returns null when the artist name fails isValidString, so the secondary line is cleared. MSB
     * scores use the arrangement and never the album because of the else-if; an MSB score without
     * an arrangement falls through to the bare artist name. Example: artist "A", album "B", no
     * search gives "A - B", while a search gives "A - <location>", which drops the album.
     */
    private String scoreSecondTextLine(ScoreDataModel scoreDataModel, boolean isSearchResults) {
        if(ConvertHelper.isValidString(scoreDataModel.getArtistName())) {
            if(scoreDataModel instanceof MsbScoreDataModel) {
                MsbScoreDataModel msbScoreDataModel = (MsbScoreDataModel) scoreDataModel;
                if (ConvertHelper.isValidString(msbScoreDataModel.getArrangement())) {
                    if (isSearchResults) {
                        return String.format("%s - %s - %s", scoreDataModel.getArtistName(),
                                msbScoreDataModel.getArrangement(),
                                AnnotationLocation.locationToString(scoreDataModel.getFileLocation()));
                    } else {
                        return String.format("%s - %s", scoreDataModel.getArtistName(), msbScoreDataModel.getArrangement());
                    }
                }
            }
            else if(ConvertHelper.isValidString(scoreDataModel.getAlbumName())) {
                if (isSearchResults) {
                    return String.format("%s - %s", scoreDataModel.getArtistName(),
                           AnnotationLocation.locationToString(scoreDataModel.getFileLocation()));
                }
                else {
                    return String.format("%s - %s", scoreDataModel.getArtistName(), scoreDataModel.getAlbumName());
                }
            }
            return scoreDataModel.getArtistName();
        }
        return null;
    }

    /**
     * Uses localized strings when a view model supplies the Application, and English literals
     * otherwise. Example: search on, 3 scores, no view model gives "Artist - 3 scores -
     * <location>". With zero scores a search gives just "Artist" and a normal listing gives an
     * empty string.
     */
    private String artistSecondTextLine(ArtistDataModel artistDataModel, boolean isSearchResults, LibraryViewModel viewModel) {
        StringBuilder line = new StringBuilder();

        Application app = null;
        if(viewModel != null){
            app = viewModel.getApplication();
        }

        if(isSearchResults) {
            if (app != null) {
                line.append(app.getString(R.string.Artist));
            } else {
                line.append("Artist");
            }
            // The separator is added only when a score count will follow, so no trailing " - " is
            // left.
            if (artistDataModel.getScoresCount() > 0) {
                line.append(" - ");
            }
        }

        if (artistDataModel.getScoresCount() > 0) {
            if (app != null) {
                if (artistDataModel.getScoresCount() > 1) {
                    // MoreScores receives the count as its format argument; a count of exactly 1
                    // uses the fixed OneScore string instead.
                    line.append(app.getString(R.string.MoreScores, artistDataModel.getScoresCount()));
                } else {
                    line.append(app.getString(R.string.OneScore));
                }
            } else {
                if (artistDataModel.getScoresCount() > 1) {
                    line.append(String.format("%s scores", artistDataModel.getScoresCount()));
                } else {
                    line.append("1 score");
                }
            }
            if(isSearchResults){
                line.append(String.format(" - %s", AnnotationLocation.locationToString(artistDataModel.getFileLocation())));
            }
        }
        return line.toString();
    }

    /**
     * In search results the artist name is followed by the location; otherwise only the artist
     * name is shown.
     */
    private String albumSecondTextLine(AlbumDataModel albumDataModel, boolean isSearchResults) {
        if(isSearchResults) {
            return String.format(Locale.getDefault(),"%s - %s", albumDataModel.getArtistName(),
                    AnnotationLocation.locationToString(albumDataModel.getFileLocation()));
        }
        else {
            return albumDataModel.getArtistName();
        }
    }

    /**
     * The model is stored before the binding check, so getDataModel returns data even on holders
     * built for another layout.
     */
    public void bind(DataModel data, LibraryItemModelClickCallback callback, LibraryViewModel viewModel) {
        this.model = data;
        if (binding == null) {
            return;
        }

        // The row root is handed to the callback as the shared-element view for the item.
        binding.getRoot().setOnClickListener(v -> callback.onItemClick(data, binding.getRoot()));

        // A missing view model counts as no search, which selects the non-search text and icon
        // variants below.
        boolean isSearchResults = viewModel != null && viewModel.hasSearchQuery();
        if(data instanceof ScoreDataModel){
            ScoreDataModel scoreDataModel = (ScoreDataModel) data;
            // Every branch sets the visibility of both image views because holders are recycled
            // across model types. A model of none of these four types leaves the views as the
            // previous bind set them.
            binding.favoriteImageView.setImageResource(ResourcesHelper.favoriteIconID(scoreDataModel.isFavorite()));
            // The filename is read from data when the click happens, and the listener is replaced
            // on each bind.
            binding.favoriteImageView.setOnClickListener(v -> callback.onFavoriteIconClick(((ScoreDataModel) data).getFilename()));
            binding.favoriteImageView.setVisibility(View.VISIBLE);
            binding.fileImageView.setVisibility(View.VISIBLE);
            // Full opacity 0xFF only when a view model exists and reports the model enabled;
            // otherwise the icon is drawn at alpha 0x68 out of 0xFF.
            binding.fileImageView.setImageAlpha((viewModel != null && viewModel.isModelEnabled(data)) ? 0xFF: 0x68);
            binding.fileImageView.setImageResource(ResourcesHelper.fileIconID(scoreDataModel));
            binding.primaryTextView.setText(scoreDataModel.getTitle());
            binding.secondaryTextView.setText(scoreSecondTextLine(scoreDataModel, isSearchResults));
        }
        else if(data instanceof ArtistDataModel){
            // INVISIBLE keeps the favorite icon's space in the layout, while GONE on the file icon
            // removes that icon's space.
            binding.favoriteImageView.setVisibility(View.INVISIBLE);
            if(isSearchResults) {
                binding.fileImageView.setVisibility(View.VISIBLE);
                binding.fileImageView.setImageAlpha(0xFF);
                binding.fileImageView.setImageResource(R.drawable.ic_baseline_person_24);
            }
            else {
                binding.fileImageView.setVisibility(View.GONE);
            }
            ArtistDataModel artistDataModel = (ArtistDataModel) data;
            binding.primaryTextView.setText(artistDataModel.getName());
            binding.secondaryTextView.setText(artistSecondTextLine(artistDataModel, isSearchResults, viewModel));
        }
        else if(data instanceof AlbumDataModel){
            binding.favoriteImageView.setVisibility(View.INVISIBLE);
            if(isSearchResults) {
                binding.fileImageView.setVisibility(View.VISIBLE);
                binding.fileImageView.setImageAlpha(0xFF);
                binding.fileImageView.setImageResource(R.drawable.ic_baseline_album_24);
            }
            else {
                binding.fileImageView.setVisibility(View.GONE);
            }
            AlbumDataModel albumDataModel = (AlbumDataModel) data;
            binding.primaryTextView.setText(albumDataModel.getName());
            binding.secondaryTextView.setText(albumSecondTextLine(albumDataModel, isSearchResults));
        }
        else if(data instanceof NotePadDataModel){
            binding.favoriteImageView.setVisibility(View.INVISIBLE);
            binding.fileImageView.setVisibility(View.GONE);
            NotePadDataModel notePadDataModel = (NotePadDataModel) data;
            binding.primaryTextView.setText(notePadDataModel.getTitle());
            // Note pads show their last-opened date string as the secondary line.
            binding.secondaryTextView.setText(notePadDataModel.getLastOpenedDate());
        }
    }


    public void bind(SectionDataModel data) {
        this.model = data;
        if (headerBinding != null) {
            headerBinding.headerTextview.setText(data.getTitle());
            // Clears the button label so a recycled header carries no leftover text.
            headerBinding.headerButton.setText(null);
        }
    }

    public void bind(SeeAllDataModel data, LibraryItemModelClickCallback callback) {
        this.model = data;
        if (seeAllBinding != null) {
            seeAllBinding.seeAllTextView.setText(data.getTitle());
            // Here the text view itself, not the row root, is passed as the shared element.
            seeAllBinding.seeAllTextView.setOnClickListener(v -> callback.onItemClick(data, seeAllBinding.seeAllTextView));
        }
    }

    /**
     * These factories wrap already inflated bindings; the binding type chooses the constructor and
     * so the layout the holder can bind.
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
