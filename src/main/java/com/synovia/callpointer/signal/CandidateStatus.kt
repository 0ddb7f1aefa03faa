package com.synovia.callpointer.signal

enum class CandidateStatus { SUCCESS, PARTIAL }
