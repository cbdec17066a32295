package com.galmenex.education.model;

/** One user's rating of a teacher under "rating/<teacherId>/<raterId>". */
public class RatingModel {
    /**
     * Stored under the key ratingVou, taken from the getter's name.
     */
    private float ratingVou;

    public RatingModel() {
    }

    public RatingModel(float ratingVou) {
        this.ratingVou = ratingVou;
    }

    public float getRatingVou() { return ratingVou; }
    public void setRatingVou(float ratingVou) { this.ratingVou = ratingVou; }
}
