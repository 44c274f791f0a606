/*
 * Names each notation glyph the renderer can draw, grouped as clefs, accidentals, note heads,
 * flags, rests, digits, directions, articulations, dynamics and similar marks. Each constant
 * carries only its name and ordinal, so anything stored by ordinal depends on declaration order.
 */
package com.prilevio.guitarpro.rendering;

public enum FontElement {

	C_CLEF,
	F_CLEF,
	G_CLEF,
	
	TAB_CLEF,

    /* Accidentals */
    
    NEUTRAL,
    SHARP,
    DOUBLE_SHARP,
    FLAT,
    DOUBLE_FLAT,
    NATURAL,
	
    /* Heads & Dead */
    
    WHOLE,
    HALF,
    QUARTER,
    
    DEADNOTE,
    HARMONIC,
    EMPTY_HARMONIC,
	
	INVALID_WHOLE,
	INVALID_HALF,
	INVALID_QUARTER,
	
	CROSS,
	STRONG_CROSS,
	CHINA_CROSS,
	HALF_CROSS, 
	CIRCLE_CROSS,
	EDGE_CROSS,
	WHITE_DIAMOND,
	WHITE_TRIANGLE,
	BLACK_TRIANGLE,
	QUARTER_HIT,
	HALFHIT,
	WHOLEHIT,
	
	QUARTER_RETURN,
	HALF_RETURN,
	WHOLE_RETURN,
	
	QUARTER_MUTE,
	HALF_MUTE,
	WHOLE_MUTE,
	
    /* Flags */
    
    FLAG,
    DOUBLE_FLAG,
    TRIPLE_FLAG,
    QUADRUPLE_FLAG,
    INVERTED_FLAG,
    INVERTED_DOUBLE_FLAG,
    INVERTED_TRIPLE_FLAG,
    INVERTED_QUADRUPLE_FLAG,
    
    /**
     * dot modifier
     */
    AUGMENTATION_DOT,

    /* Rests */
    
    WHOLE_REST,
    HALF_REST,
    QUARTER_REST,
    EIGHTH_REST,

    /**
     * These names start with FONTELEMENT_ because a Java identifier cannot begin with a digit.
     */
    FONTELEMENT_16THREST,
    FONTELEMENT_32THREST,
    FONTELEMENT_64THREST,
    
    /* Digits */
    
    DIGIT_0,
    DIGIT_1,
    DIGIT_2,
    DIGIT_3,
    DIGIT_4,
    DIGIT_5,
    DIGIT_6,
    DIGIT_7,
    DIGIT_8,
    DIGIT_9,
    
    /* Time signature */
    
    TIMESIGNATURE_C,
   	TIMESIGNATURE_C_BARRE,
   	
    /* Key Scores */
    
    PM,
    LETRING,
    LETRING_THROUGHOUT,
    FONTELEMENT_8VA,
    FONTELEMENT_8VB,
    
    FONTELEMENT_15MA,
    FONTELEMENT_15MB,
    
    /* markstuff */
    
    ACCEL,
    RALL,
    
    CODA,
    SEGNO,
    
    /* Repeat directions */
    FINE,
    DACAPO,
    DCALCODA,
    DCALDOUBLECODA,
    DCALFINE,
    
    DASEGNO,
    DASEGNOSEGNO,
    
    DSALCODA,
    DSALDOUBLECODA,
    
    DSSALCODA, // SS = SEGNOSEGNO
    DSSALDOUBLECODA,

    DSALFINE,
    DSSALFINE, // SS = SEGNOSEGNO
    
    DACODA,
    DADOUBLECODA,
    
	// tremolo picking 
	TREMOLOPICKING,
	TREMOLOPICKING_DOUBLE,
	TREMOLOPICKING_QUAD,
	
	/* Trill */
	
	TRILL,
    
    /* Linebreaks */
    
    FORCE_BREAKLINE,
    PREVENT_BREAKLINE,
    
    OPEN_PARENTHESIS,
    CLOSE_PARENTHESIS,
    
    OPEN_PARENTHESIS_GHOST,
    CLOSE_PARENTHESIS_GHOST,
    
    /* Dynamics */
     
    PPP,
    /**
     * Dynamics run from softest to loudest, so comparing ordinals compares loudness.
     */
    PP,
    P,
    MP,
    MF,
    F,
    FF,
    FFF,
	    
    SIMILEMARK,
    SIMILEMARK_DOUBLE,
    
    /* Error markers */
    
    INVALID_SIMILEMARK, // wrong single sim. mark
    INVALID_SIMILEMARK_DOUBLE, // wrong double sim. mark

    /* Free time */
    
    OPEN_PARENTHESIS_FREETIME,
    CLOSE_PARENTHESIS_FREETIME,
    
    FREETIME,
    
    /* Fermata */
    
    FERMATA_SHORT,  
    FERMATA_MEDIUM, 
    FERMATA_LONG,
    
    /* Grupetti */
    
    GRUPETTO,
    GRUPETTO_INVERTED,
    MORDENT,
    MORDENT_UPPER,
    ARPEGGIO,
    
    /* Slash shapes */
    
    SLASHHEAD,
    SLASH_WHOLE_HEAD,
    
    /** PICK **/
    
    PICK_STROKE_UP,
    PICK_STROKE_DOWN,
    
    /** FINGERINGS **/
    
    FINGERING_P,
    FINGERING_I,
    FINGERING_M,
    FINGERING_A,
    FINGERING_C,
    FINGERING_T,
    FINGERING_X,

    FINGERING_E,
    FINGERING_O,
    
    FINGERING_1,
    FINGERING_2,
    FINGERING_3,
    FINGERING_4,
    /**
     * FINGERING_0 comes after FINGERING_4, so an ordinal offset from FINGERING_1 only works for 1
     * to 4.
     */
    FINGERING_0,
    
    /* Articulations */
    
    STACCATO,
    STACCATISSIMO,
    TENUTO,
    STRONGACCENT,
    
    ACCENTUATED,   // accent
    
    GLISSANDO,
    PORTAMENTO,
    
    DEGREE,
    OSLASH,
    TRIANGLE,
    RASGUEADO,
    SLIDE,
    SYSTEM_SEPARATOR,
    
    BARMUTE,
    
    /* TripletFeel */
    
    TRIPLETFEEL_8TH,
    TRIPLETFEEL_16TH,
    
    TRIPLETDOTTED_8TH,
    TRIPLETDOTTED_16TH,
    
    TRIPLETSCOTTISH_8TH,
    TRIPLETSCOTTISH_16TH,
    
    NOTRIPLET,
    
    /* Vibrato */
    
    VIBRATO,
    WIDEVIBRATO,
    
    /* Stroke */
    
    FONTELEMENT_8THSTROKE,
    FONTELEMENT_16THSTROKE,
    FONTELEMENT_32THSTROKE,
    
    /**
     * COUNT is not a glyph: its ordinal equals the number of entries before it, and adding or
     * reordering constants shifts every later ordinal.
     */
    COUNT;
    
}
