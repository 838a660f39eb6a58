// Stand-in for ExoPlayer 2.12/2.13 (no rendering): track selector that keeps its parameters.
package com.google.android.exoplayer2.trackselection;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static final class Parameters implements Parcelable {
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters();
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        private Parameters() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written to or read from the parcel, so a parceled copy comes back as default
         * parameters, unlike ExoPlayer, which parcels every field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    public static final class ParametersBuilder {
        public ParametersBuilder() {
        }

        public Parameters build() {
            return new Parameters();
        }
    }
}
