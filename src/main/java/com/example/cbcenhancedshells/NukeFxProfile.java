package com.example.cbcenhancedshells;

// SKELETON: to be completed (issue 5).
public enum NukeFxProfile {
    NUKE_MK1, NUKE_MK2, H_BOMB_MINI, H_BOMB;
}
