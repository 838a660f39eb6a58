// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (com.google.firebase:firebase-dynamic-links): no link service here, so only the link itself matters; the short link is the builder's own link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        /**
         * The domain, Android and social parameters are all dropped, while the real builder puts
         * them into the link it asks the service to shorten.
         */
        public Builder setDynamicLinkDomain(String domain) {
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            return this;
        }

        /** Short link = the builder's link (opening it hands that same link to getDynamicLink); preview = it with d=1. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri shortLink = link;
            final Uri previewLink = link == null ? null : link.buildUpon().appendQueryParameter("d", "1").build();
            // The task is already complete, unlike the real one, which finishes only after a
            // network call.
            return Tasks.forResult(new ShortDynamicLink() {
                public Uri getShortLink() {
                    return shortLink;
                }

                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        AndroidParameters() {
        }

        public static final class Builder {
            public Builder(String packageName) {
            }

            public Builder setMinimumVersion(int minimumVersion) {
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static final class SocialMetaTagParameters {
        SocialMetaTagParameters() {
        }

        public static final class Builder {
            public Builder() {
            }

            public Builder setTitle(String title) {
                return this;
            }

            public Builder setDescription(String description) {
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters();
            }
        }
    }
}
