package com.mivorio.dev722938.app833851;

/**
 * Told which photo of a gallery index was tapped.
 */
public interface IndexListener {
    void onSelected(int position);
}
