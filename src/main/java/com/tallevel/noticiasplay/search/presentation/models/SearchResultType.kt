/*
 * The kind of a search hit, which picks the image crop and the photo or video badge of its card.
 */
package com.tallevel.noticiasplay.search.presentation.models

enum class SearchResultType {
    BASE,
    PRINTED,
    PHOTO,
    VIDEO
}
