/*
 * Shows a modal bottom sheet for starting a route: it displays whether a current location is known
 * and which destination is chosen, offers travel-mode chips, and passes the chosen mode to the
 * caller. Location and destination arrive as parameters and are only displayed, while the selected
 * mode is the sheet's only own state. The launch button stays disabled until both values are
 * non-null.
 */
package com.synovia.callpointer.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The opt-in is needed because ModalBottomSheet is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RouteSearchSheet(
    currentLocation: LocationPoint?,
    destination: RouteDestination?,
    onRequestLocation: () -> Unit,
    onDismiss: () -> Unit,
    onLaunchRoute: (RouteMode) -> Unit,
) {
    // Remembered so chip taps survive recomposition, starting at CAR; plain remember means the
    // choice resets whenever the sheet leaves composition.
    var selectedMode by remember { mutableStateOf(RouteMode.CAR) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("경로검색", style = MaterialTheme.typography.titleLarge)
            // Disabled and read-only with a no-op onValueChange, so this field only displays state
            // and changes only when the caller passes a new currentLocation.
            OutlinedTextField(
                value = if (currentLocation == null) "현재 위치가 필요합니다" else "현재 위치",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                label = { Text("현재 위치") },
                leadingIcon = { Icon(Icons.Filled.LocationOn, contentDescription = null) },
                // The permission button is only shown while no location is known
                trailingIcon = if (currentLocation == null) {
                    {
                        // Only triggers the caller's request; the button disappears once the
                        // caller recomposes the sheet with a non-null currentLocation.
                        OutlinedButton(onClick = onRequestLocation) {
                            Text("권한")
                        }
                    }
                } else {
                    null
                },
            )
            // Shows the destination name as given, or a placeholder while destination is null;
            // like the location field it cannot be edited here.
            OutlinedTextField(
                value = destination?.name ?: "지도에서 장소 마커를 선택하세요",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                label = { Text("목적지 (Hold to Pointer)") },
                leadingIcon = { Icon(Icons.Filled.Place, contentDescription = null) },
            )
            Text("이동수단", style = MaterialTheme.typography.labelLarge)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per RouteMode entry in declaration order, exactly one selected; the
                // horizontal scroll keeps extra modes reachable on narrow screens.
                RouteMode.entries.forEach { mode ->
                    FilterChip(
                        selected = mode == selectedMode,
                        onClick = { selectedMode = mode },
                        label = { Text(mode.displayName) },
                    )
                }
            }
            // The hint appears only while no destination is set, since the permission button
            // already covers a missing location.
            if (destination == null) {
                Text(
                    "HOME 지도에서 목적지 마커를 선택한 뒤 경로검색을 열어주세요.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only the mode is passed out, so the caller must supply its own location and
            // destination when launching.
            Button(
                onClick = { onLaunchRoute(selectedMode) },
                modifier = Modifier.fillMaxWidth(),
                enabled = currentLocation != null && destination != null,
            ) {
                Text("경로 검색 열기")
            }
        }
    }
}
