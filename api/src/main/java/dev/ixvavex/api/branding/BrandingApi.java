package dev.ixvavex.api.branding;

/** Dresses the Teho surfaces in your brand: accent colour, art, tagline. */
public interface BrandingApi {

    /**
     * Pass Branding.reset() to send the frame with no art and an empty tagline.
     */
    void apply(Branding branding);

    Branding current();
}
